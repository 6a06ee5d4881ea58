// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.type.BuiltInAtomicType;

public abstract class NumericValue extends AtomicValue {
    protected NumericValue(BuiltInAtomicType type) { super(type); }

    public abstract double getDoubleValue();

    // the exact value (not for NaN or infinities)
    public abstract BigDecimal getDecimalValue();

    public abstract boolean isWholeNumber();

    // numeric order; a double operand makes it a comparison of doubles
    public int compareTo(Object other) {
        NumericValue n = (NumericValue) other;
        return this instanceof DoubleValue || n instanceof DoubleValue ? Double.compare(getDoubleValue(), n.getDoubleValue())
                : getDecimalValue().compareTo(n.getDecimalValue());
    }

    // integers, decimals and doubles of equal value share a key: a decimal takes the key of the double
    // it converts to when that double stands for it (exactly or as its shortest form); NaN equals nothing
    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone) {
        double d = getDoubleValue();
        if (Double.isNaN(d)) {
            return new Key(NUMERIC, new Object());
        } else if (this instanceof DoubleValue || Double.isInfinite(d)) {
            return new Key(NUMERIC, d + 0.0);
        }
        BigDecimal b = getDecimalValue();
        boolean asDouble = new BigDecimal(d).compareTo(b) == 0 || new BigDecimal(Double.toString(d)).compareTo(b) == 0;
        return new Key(NUMERIC, asDouble ? (Object) (d + 0.0) : b.stripTrailingZeros());
    }
}
