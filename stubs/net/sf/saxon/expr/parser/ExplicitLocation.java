// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

public record ExplicitLocation(String systemId, int lineNumber, int columnNumber) implements Location {
    public static final Location UNKNOWN_LOCATION = new ExplicitLocation(null, -1);

    public ExplicitLocation(String systemId, int lineNumber) { this(systemId, lineNumber, -1); }

    public String getSystemId() { return systemId; }
    public int getLineNumber() { return lineNumber; }
    public String getPublicId() { return null; }
    public int getColumnNumber() { return columnNumber; }
}
