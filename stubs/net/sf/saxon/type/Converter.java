// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;

public abstract class Converter {
    public abstract ConversionResult convert(AtomicValue value);

    // casts a value to a built-in atomic type (the casting rules of XPath, for the types the stand-in has)
    public static ConversionResult convert(AtomicValue value, AtomicType targetType, ConversionRules rules) {
        BuiltInAtomicType t = (BuiltInAtomicType) targetType;
        for (BuiltInAtomicType s = value.getItemType(); s != null; s = s.getBaseType()) {
            if (s == t) {
                return value;
            }
        }
        int k = t.kind;
        if (value instanceof StringValue || k == BuiltInAtomicType.K_STRING || k == BuiltInAtomicType.K_UNTYPED) {
            return t.parse(value.getStringValue(), null);
        }
        if (value instanceof BooleanValue && (k == BuiltInAtomicType.K_DOUBLE || k == BuiltInAtomicType.K_DECIMAL || k == BuiltInAtomicType.K_INTEGER)) {
            return convert(new IntegerValue(((BooleanValue) value).getBooleanValue() ? 1 : 0), t, rules);
        }
        if (value instanceof NumericValue) {
            NumericValue n = (NumericValue) value;
            double d = n.getDoubleValue();
            if (k == BuiltInAtomicType.K_BOOLEAN) {
                return BooleanValue.get(d != 0 && !Double.isNaN(d));
            } else if (k == BuiltInAtomicType.K_DOUBLE) {
                return new DoubleValue(d, t);
            } else if (k == BuiltInAtomicType.K_DECIMAL || k == BuiltInAtomicType.K_INTEGER) {
                if (Double.isNaN(d) || Double.isInfinite(d)) {
                    ValidationFailure f = new ValidationFailure("Cannot convert " + value.getStringValue() + " to " + t);
                    f.setErrorCode("FOCA0002");
                    return f;
                }
                return k == BuiltInAtomicType.K_DECIMAL ? new DecimalValue(n.getDecimalValue())
                        : t.parse(n.getDecimalValue().toBigInteger().toString(), null);
            }
        }
        ValidationFailure f = new ValidationFailure("Cannot convert " + value.getItemType() + " to " + t);
        f.setErrorCode("XPTY0004");
        return f;
    }
}
