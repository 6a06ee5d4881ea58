// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.type.BuiltInAtomicType;

// xs:double, and xs:float (the value rounded to float precision)
public class DoubleValue extends NumericValue {
    private final double value;

    public DoubleValue(double value) { this(value, BuiltInAtomicType.DOUBLE); }

    public DoubleValue(double value, BuiltInAtomicType type) {
        super(type);
        this.value = type == BuiltInAtomicType.FLOAT ? (float) value : value;
    }

    public double getDoubleValue() { return value; }
    public BigDecimal getDecimalValue() { return new BigDecimal(value); }
    public boolean isWholeNumber() { return !Double.isInfinite(value) && value == Math.floor(value); }

    public String getStringValue() {
        if (Double.isNaN(value)) {
            return "NaN";
        } else if (Double.isInfinite(value)) {
            return value > 0 ? "INF" : "-INF";
        } else if (value == 0) {
            return 1 / value < 0 ? "-0" : "0";
        }
        BigDecimal b = new BigDecimal(getItemType() == BuiltInAtomicType.FLOAT ? Float.toString((float) value) : Double.toString(value))
                .stripTrailingZeros();
        double a = Math.abs(value);
        if (a >= 1e-6 && a < 1e6) {
            return b.toPlainString();
        }
        String digits = b.unscaledValue().abs().toString();
        return (value < 0 ? "-" : "") + digits.charAt(0) + "." + (digits.length() > 1 ? digits.substring(1) : "0") + "E"
                + (digits.length() - 1 - b.scale());
    }
}
