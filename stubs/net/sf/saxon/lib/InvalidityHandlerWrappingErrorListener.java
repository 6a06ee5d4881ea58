// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ValidationFailure;

public class InvalidityHandlerWrappingErrorListener implements InvalidityHandler {
    private final ErrorListener errorListener;

    public InvalidityHandlerWrappingErrorListener(ErrorListener listener) { errorListener = listener; }
    public ErrorListener getErrorListener() { return errorListener; }
    public void startReporting(String systemId) { }
    public void endReporting() { }

    public void reportInvalidity(ValidationFailure failure) throws XPathException {
        try {
            errorListener.error(failure.makeException());
        } catch (TransformerException e) {
            throw e instanceof XPathException ? (XPathException) e : new XPathException(e);
        }
    }
}
