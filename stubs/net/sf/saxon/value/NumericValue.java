// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.type.BuiltInAtomicType;

public abstract class NumericValue extends AtomicValue {
    protected NumericValue(BuiltInAtomicType type) { super(type); }
    public abstract double getDoubleValue();
    public abstract BigDecimal getDecimalValue();
    public abstract boolean isWholeNumber();

    public int compareTo(Object other) {
        NumericValue n = (NumericValue) other;
        return this instanceof DoubleValue || n instanceof DoubleValue ? Double.compare(getDoubleValue(), n.getDoubleValue())
                : getDecimalValue().compareTo(n.getDecimalValue());
    }

    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone) {
        double d = getDoubleValue();
        if (this instanceof DoubleValue || !Double.isFinite(d)) {
            return new Key(NUMERIC, Double.isNaN(d) ? new Object() : d + 0.0);
        }
        BigDecimal b = getDecimalValue();
        boolean asDouble = new BigDecimal(d).compareTo(b) == 0 || new BigDecimal(Double.toString(d)).compareTo(b) == 0;
        return new Key(NUMERIC, asDouble ? (Object) (d + 0.0) : b.stripTrailingZeros());
    }
}
