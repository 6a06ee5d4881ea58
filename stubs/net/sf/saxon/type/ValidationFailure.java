// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.expr.parser.Location;

public class ValidationFailure implements ConversionResult {
    private final String message;
    private String errorCode, path;
    private Location locator;

    public ValidationFailure(String message) { this.message = message; }
    public String getMessage() { return message; }
    public void setErrorCode(String code) { errorCode = code; }
    public String getErrorCode() { return errorCode; }
    public String getPath() { return path; }
    public Location getLocator() { return locator; }
    public void setPath(String path) { this.path = path; }
    public void setLocator(Location locator) { this.locator = locator; }

    public ValidationException makeException() {
        ValidationException e = new ValidationException(message);
        e.setErrorCode(errorCode == null ? "FORG0001" : errorCode);
        e.setPath(path);
        e.setLocator(locator);
        return e;
    }
}
