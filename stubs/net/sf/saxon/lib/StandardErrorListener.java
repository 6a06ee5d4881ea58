// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class StandardErrorListener implements ErrorListener {
    private final Logger logger;

    public StandardErrorListener(Logger logger) { this.logger = logger; }
    public void warning(TransformerException err) { logger.error("Warning: " + err.getMessageAndLocation()); }
    public void error(TransformerException err) { logger.error("Error: " + err.getMessageAndLocation()); }
    /**
     * fatalError only rethrows and logs nothing, while Saxon's listener logs fatal errors too.
     */
    public void fatalError(TransformerException err) throws TransformerException { throw err; }
}
