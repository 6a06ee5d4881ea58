// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import javax.xml.transform.TransformerException;

public class SchemaException extends TransformerException {
    public SchemaException(String message) { super(message); }
    public SchemaException(Throwable cause) { super(cause.getMessage(), cause); }
}
