// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import net.sf.saxon.type.BuiltInAtomicType;

public class DecimalValue extends NumericValue {
    private final BigDecimal value;

    public DecimalValue(BigDecimal value) { this(value, BuiltInAtomicType.DECIMAL); }

    DecimalValue(BigDecimal value, BuiltInAtomicType type) {
        super(type);
        this.value = value;
    }

    public double getDoubleValue() { return value.doubleValue(); }
    public BigDecimal getDecimalValue() { return value; }
    public boolean isWholeNumber() { return value.stripTrailingZeros().scale() <= 0; }
    public String getStringValue() { return value.signum() == 0 ? "0" : value.stripTrailingZeros().toPlainString(); }
}
