// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

// compares atomic values under a collation (null: codepoints) by the XPath comparison operators
public class GeneralAtomicComparer implements AtomicComparer {
    private static final int UNORDERED = Integer.MIN_VALUE;
    private final StringCollator collator;
    private final int implicitTimezone;

    public GeneralAtomicComparer(StringCollator collator, int implicitTimezone) {
        this.collator = collator;
        this.implicitTimezone = implicitTimezone;
    }

    public StringCollator getCollator() { return collator; }

    public AtomicComparer provideContext(XPathContext context) {
        return new GeneralAtomicComparer(collator, context.getImplicitTimezone());
    }

    // general comparison: an untypedAtomic operand takes the other's type (double for a number)
    public boolean compareGeneral(AtomicValue a, int op, AtomicValue b, ConversionRules rules) throws XPathException {
        boolean ua = a instanceof UntypedAtomicValue, ub = b instanceof UntypedAtomicValue;
        return compare(ua && !ub ? convert(a, b, rules) : a, op, ub && !ua ? convert(b, a, rules) : b);
    }

    private static AtomicValue convert(AtomicValue untyped, AtomicValue other, ConversionRules rules) throws XPathException {
        if (other instanceof StringValue) {
            return untyped;
        }
        Object r = Converter.convert(untyped, other instanceof NumericValue ? BuiltInAtomicType.DOUBLE : other.getPrimitiveType(), rules);
        if (r instanceof ValidationFailure) {
            throw Expression.error(((ValidationFailure) r).getMessage(), "FORG0001");
        }
        return (AtomicValue) r;
    }

    // value comparison of two values of comparable types
    public boolean compare(AtomicValue a, int op, AtomicValue b) throws XPathException {
        int c = compare(a, b, op != Token.EQUALS && op != Token.FEQ && op != Token.NE && op != Token.FNE);
        switch (op) {
            case Token.EQUALS: case Token.FEQ: return c == 0;
            case Token.NE: case Token.FNE: return c != 0;
            case Token.LT: case Token.FLT: return c < 0 && c != UNORDERED;
            case Token.LE: case Token.FLE: return c <= 0 && c != UNORDERED;
            case Token.GT: case Token.FGT: return c > 0;
            default: return c >= 0;
        }
    }

    private int compare(AtomicValue a, AtomicValue b, boolean ordered) throws XPathException {
        if (a instanceof NumericValue && b instanceof NumericValue) {
            return Double.isNaN(((NumericValue) a).getDoubleValue()) || Double.isNaN(((NumericValue) b).getDoubleValue())
                    ? UNORDERED : Integer.signum(((NumericValue) a).compareTo(b));
        } else if (a instanceof StringValue && b instanceof StringValue) {
            String x = a.getStringValue(), y = b.getStringValue();
            return Integer.signum(collator == null ? x.compareTo(y) : collator.compareStrings(x, y));
        } else if (a instanceof BooleanValue && b instanceof BooleanValue) {
            return Boolean.compare(((BooleanValue) a).getBooleanValue(), ((BooleanValue) b).getBooleanValue());
        } else if (a.getPrimitiveType() == b.getPrimitiveType()) {
            Object ka = a.getXPathComparable(ordered, collator, implicitTimezone), kb = b.getXPathComparable(ordered, collator, implicitTimezone);
            if (!ordered || !(ka instanceof Comparable)) {
                return ka.equals(kb) ? 0 : UNORDERED;
            }
            @SuppressWarnings("unchecked") int c = ((Comparable<Object>) ka).compareTo(kb);
            return Integer.signum(c);
        }
        throw Expression.error("Cannot compare " + a.getPrimitiveType().getDisplayName() + " with "
                + b.getPrimitiveType().getDisplayName(), "XPTY0004");
    }
}
