// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

public class SaxonApiException extends Exception {
    public SaxonApiException(String message) { super(message); }
    public SaxonApiException(Throwable cause) { super(cause.getMessage(), cause); }
}
