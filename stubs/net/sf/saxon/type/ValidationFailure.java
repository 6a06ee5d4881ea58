// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public class ValidationFailure implements ConversionResult {
    private final String message;
    private String errorCode = "FORG0001";

    public ValidationFailure(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setErrorCode(String code) { errorCode = code; }
    public String getErrorCode() { return errorCode; }

    public ValidationException makeException() {
        ValidationException e = new ValidationException(message);
        e.setErrorCode(errorCode);
        return e;
    }

    public String toString() { return message; }
}
