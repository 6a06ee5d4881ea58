// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.StructuredQName;

// xs:untyped, the type annotation of unvalidated elements
public final class Untyped implements ComplexType {
    private static final Untyped INSTANCE = new Untyped();

    private Untyped() {
    }

    public static Untyped getInstance() { return INSTANCE; }
    public int getFingerprint() { return 512; }

    public StructuredQName getStructuredQName() {
        return new StructuredQName("xs", NamespaceConstant.SCHEMA, "untyped");
    }

    public boolean isSimpleType() { return false; }

    public Function getComponentAsFunction() {
        throw new UnsupportedOperationException("built-in types as function items");
    }
}
