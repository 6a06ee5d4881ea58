// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.type.BuiltInAtomicType;

public class DoubleValue extends NumericValue {
    private final double value;

    public DoubleValue(double value, BuiltInAtomicType type) {
        super(type);
        this.value = type == BuiltInAtomicType.FLOAT ? (float) value : value;
    }

    public double getDoubleValue() { return value; }
    public BigDecimal getDecimalValue() { return new BigDecimal(value); }
    public boolean isWholeNumber() { return !Double.isInfinite(value) && value == Math.floor(value); }

    public String getStringValue() {
        String s = (getItemType() == BuiltInAtomicType.FLOAT ? Float.toString((float) value) : Double.toString(value)).replace("Infinity", "INF");
        double a = Math.abs(value);
        if (value == 0) {
            return 1 / value < 0 ? "-0" : "0";
        } else if (a >= 1e-6 && a < 1e6) {
            return new BigDecimal(s).stripTrailingZeros().toPlainString();
        } else if (a >= 1e6 && a < 1e7) {
            BigDecimal b = new BigDecimal(s).movePointLeft(6).stripTrailingZeros();
            return b.toPlainString() + (b.scale() > 0 ? "E6" : ".0E6");
        }
        return s;
    }
}
