// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;

// every string is valid; the typed value is untypedAtomic
public enum AnySimpleType implements SimpleType {
    INSTANCE;

    public int getFingerprint() { return 511; }
    public StructuredQName getStructuredQName() { return new StructuredQName("xs", NamespaceConstant.SCHEMA, "anySimpleType"); }
    public boolean isSimpleType() { return true; }
    public boolean isNamespaceSensitive() { return false; }
    public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) { return null; }
}
