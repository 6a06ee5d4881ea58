// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.type.BuiltInAtomicType;

public class StringValue extends AtomicValue {
    private final String value;

    public StringValue(String value) { this(value, BuiltInAtomicType.STRING); }

    public StringValue(CharSequence value, BuiltInAtomicType type) {
        super(type);
        this.value = value.toString();
    }

    public String getStringValue() { return value; }

    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone) {
        return new Key(STRING, collator == null ? value : collator.getCollationKey(value));
    }
}
