// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.UType;

public abstract class AtomicValue implements Item, ConversionResult {
    static final int NUMERIC = 0, STRING = 1;
    private final BuiltInAtomicType typeLabel;

    protected AtomicValue(BuiltInAtomicType typeLabel) { this.typeLabel = typeLabel; }
    public BuiltInAtomicType getItemType() { return typeLabel; }
    public BuiltInAtomicType getPrimitiveType() { return typeLabel.getPrimitiveType(); }
    public UType getUType() { return typeLabel.getUType(); }
    public CharSequence getStringValueCS() { return getStringValue(); }
    public AtomicValue asAtomic() { return this; }
    public AtomicValue atomize() { return this; }
    public String toString() { return getStringValue(); }

    /**
     * The key here is the string value, so numbers compare as text ("10" before "9") and the
     * collator is ignored, unlike Saxon, which compares typed values.
     */
    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone)
            throws NoDynamicContextException {
        return new Key(getPrimitiveType().getFingerprint(), getStringValue());
    }

    record Key(int kind, Object value) implements AtomicMatchKey, Comparable<Key> {
        public int compareTo(Key other) { return ((Comparable<Object>) value).compareTo(other.value); }
    }
}
