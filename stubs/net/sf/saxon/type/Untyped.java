// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.StructuredQName;

public enum Untyped implements ComplexType {
    INSTANCE;

    public static Untyped getInstance() { return INSTANCE; }
    public int getFingerprint() { return 512; }
    public StructuredQName getStructuredQName() { return new StructuredQName("xs", NamespaceConstant.SCHEMA, "untyped"); }
    public boolean isSimpleType() { return false; }
}
