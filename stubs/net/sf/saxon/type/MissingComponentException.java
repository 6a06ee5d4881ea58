// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

// a schema component that is referenced is not available
public class MissingComponentException extends RuntimeException {
    public MissingComponentException(String message) { super(message); }
}
