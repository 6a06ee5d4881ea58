// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.math.BigDecimal;
import java.math.BigInteger;
import net.sf.saxon.type.BuiltInAtomicType;

public class IntegerValue extends DecimalValue {
    public IntegerValue(long value) { this(BigInteger.valueOf(value), BuiltInAtomicType.INTEGER); }
    public IntegerValue(BigInteger value, BuiltInAtomicType type) { super(new BigDecimal(value), type); }
}
