// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

public class ExplicitLocation implements Location {
    public static final Location UNKNOWN_LOCATION = new ExplicitLocation(null, -1);
    private final String systemId;
    private final int lineNumber;

    public ExplicitLocation(String systemId, int lineNumber) {
        this.systemId = systemId;
        this.lineNumber = lineNumber;
    }

    public String getSystemId() { return systemId; }

    public int getLineNumber() { return lineNumber; }

    public String getPublicId() { return null; }

    public int getColumnNumber() { return -1; }
}
