// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

public class NoDynamicContextException extends XPathException {
    public NoDynamicContextException(String message) { super(message); }
}
