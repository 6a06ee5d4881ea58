// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;

public interface SchemaType {
    int getFingerprint();
    StructuredQName getStructuredQName();
    boolean isSimpleType();

    default Function getComponentAsFunction() throws XPathException {
        throw new UnsupportedOperationException("built-in types as function items");
    }
}
