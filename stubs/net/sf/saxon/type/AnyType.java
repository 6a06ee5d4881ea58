// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;

public enum AnyType implements ComplexType {
    INSTANCE;

    public int getFingerprint() { return 510; }
    public StructuredQName getStructuredQName() { return new StructuredQName("xs", NamespaceConstant.SCHEMA, "anyType"); }
    public boolean isSimpleType() { return false; }
}
