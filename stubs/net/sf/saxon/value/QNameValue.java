// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.BuiltInAtomicType;

public class QNameValue extends AtomicValue {
    private final StructuredQName name;

    public QNameValue(StructuredQName name) {
        super(BuiltInAtomicType.QNAME);
        this.name = name;
    }

    public StructuredQName getStructuredQName() { return name; }
    public String getStringValue() { return name.getDisplayName(); }

    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone) {
        return new Key(getPrimitiveType().getFingerprint(), name);
    }
}
