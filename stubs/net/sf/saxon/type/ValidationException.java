// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.trans.XPathException;

public class ValidationException extends XPathException {
    public ValidationException(String message) { super(message); }
    private String path;

    /**
     * The type is dropped here, unlike Saxon, which records it on the exception.
     */
    public void setSchemaType(SchemaType type) {}
    public void setPath(String path) { this.path = path; }
    public String getPath() { return path; }
}
