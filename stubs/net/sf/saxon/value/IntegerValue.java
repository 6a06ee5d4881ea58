// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import java.math.BigInteger;
import net.sf.saxon.type.BuiltInAtomicType;

// xs:integer and its subtypes
public class IntegerValue extends NumericValue {
    private final BigInteger value;

    public IntegerValue(long value) { this(BigInteger.valueOf(value), BuiltInAtomicType.INTEGER); }

    public IntegerValue(BigInteger value, BuiltInAtomicType type) {
        super(type);
        this.value = value;
    }

    public double getDoubleValue() { return value.doubleValue(); }
    public BigDecimal getDecimalValue() { return new BigDecimal(value); }
    public boolean isWholeNumber() { return true; }
    public String getStringValue() { return value.toString(); }
}
