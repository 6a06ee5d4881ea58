// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.trans.XPathException;

public class ExpressionContext {
    private final StyleElement element;

    public ExpressionContext(StyleElement element) { this.element = element; }

    public void issueWarning(String message, Location location) {
        XPathException w = new XPathException(message);
        w.setLocator(location);
        element.getConfiguration().getErrorListener().warning(w);
    }
}
