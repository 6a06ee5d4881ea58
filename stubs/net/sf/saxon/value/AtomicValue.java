// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.UType;

public abstract class AtomicValue implements Item, ConversionResult {
    // classes of comparison keys: values of different classes are never equal
    static final int NUMERIC = 0, STRING = 1, BOOLEAN = 2, QNAME = 3, OTHER = 4;
    private final BuiltInAtomicType typeLabel;

    protected AtomicValue(BuiltInAtomicType typeLabel) { this.typeLabel = typeLabel; }
    public BuiltInAtomicType getItemType() { return typeLabel; }
    public BuiltInAtomicType getPrimitiveType() { return typeLabel.getPrimitiveType(); }
    public UType getUType() { return typeLabel.getUType(); }

    public abstract String getStringValue();

    public CharSequence getStringValueCS() { return getStringValue(); }
    public AtomicValue asAtomic() { return this; }
    public AtomicValue atomize() { return this; }

    // a key equal to another value's key exactly when the two values are equal under eq
    public abstract AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone)
            throws NoDynamicContextException;

    public String toString() { return getStringValue(); }

    record Key(int kind, Object value) implements AtomicMatchKey, Comparable<Key> {
        @SuppressWarnings("unchecked")
        public int compareTo(Key other) {
            if (value instanceof Number && other.value instanceof Number && value.getClass() != other.value.getClass()) {
                return new BigDecimal(value.toString()).compareTo(new BigDecimal(other.value.toString()));
            }
            return ((Comparable<Object>) value).compareTo(other.value);
        }
    }
}
