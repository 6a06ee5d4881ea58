// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.trans.XPathException;

public class ValidationException extends XPathException {
    public ValidationException(String message) { super(message); }
    public void setSchemaType(SchemaType type) {}
}
