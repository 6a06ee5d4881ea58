// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public class ValidationFailure implements ConversionResult {
    private final String message;

    public ValidationFailure(String message) { this.message = message; }
    public String getMessage() { return message; }

    public ValidationException makeException() {
        ValidationException e = new ValidationException(message);
        e.setErrorCode("FORG0001");
        return e;
    }
}
