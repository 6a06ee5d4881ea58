// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import javax.xml.transform.TransformerException;
import net.sf.saxon.expr.XPathContext;

public class XPathException extends TransformerException {
    private String errorCode;
    private transient XPathContext context;

    public XPathException(String message) { super(message); }

    public XPathException(Throwable cause) {
        super(cause.getMessage(), cause);
        if (cause instanceof XPathException e) {
            errorCode = e.errorCode;
        }
    }

    public XPathException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public void setErrorCode(String code) { errorCode = code; }
    public String getErrorCode() { return errorCode; }
    /**
     * The flag is dropped in this stub, whereas Saxon's XPathException records whether the error
     * is a type error.
     */
    public void setIsTypeError(boolean is) {}
    public void setXPathContext(XPathContext context) { this.context = context; }
    public XPathContext getXPathContext() { return context; }
}
