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
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

public class GeneralAtomicComparer implements AtomicComparer {
    private static final int UNORDERED = Integer.MIN_VALUE;
    private final StringCollator collator;
    private final int implicitTimezone;

    public GeneralAtomicComparer(StringCollator collator, int implicitTimezone) {
        this.collator = collator;
        this.implicitTimezone = implicitTimezone;
    }

    public StringCollator getCollator() { return collator; }
    public AtomicComparer provideContext(XPathContext context) { return new GeneralAtomicComparer(collator, context.getImplicitTimezone()); }

    public boolean compareGeneral(AtomicValue a, int op, AtomicValue b, ConversionRules rules) throws XPathException {
        boolean ua = a instanceof UntypedAtomicValue, ub = b instanceof UntypedAtomicValue;
        return compare(ua && !ub ? convert(a, b, rules) : a, op, ub && !ua ? convert(b, a, rules) : b);
    }

    static AtomicValue convert(AtomicValue untyped, AtomicValue other, ConversionRules rules) throws XPathException {
        if (other instanceof StringValue) {
            return untyped;
        }
        Object r = Converter.convert(untyped, other instanceof NumericValue ? BuiltInAtomicType.DOUBLE : other.getPrimitiveType(), rules);
        if (r instanceof ValidationFailure) {
            throw Expression.error(((ValidationFailure) r).getMessage(), "FORG0001");
        }
        return (AtomicValue) r;
    }

    public boolean compare(AtomicValue a, int op, AtomicValue b) throws XPathException {
        boolean eq = op == Token.EQUALS || op == Token.FEQ;
        if (eq || op == Token.NE || op == Token.FNE) {
            return (compare(a, b, false) == 0) == eq;
        }
        int c = compare(a, b, true);
        return c != UNORDERED && (op == Token.LT || op == Token.FLT ? c < 0 : op == Token.LE || op == Token.FLE ? c <= 0
                : op == Token.GT || op == Token.FGT ? c > 0 : c >= 0);
    }

    private int compare(AtomicValue a, AtomicValue b, boolean ordered) throws XPathException {
        if (a instanceof NumericValue && b instanceof NumericValue) {
            NumericValue x = (NumericValue) a, y = (NumericValue) b;
            return Double.isNaN(x.getDoubleValue()) || Double.isNaN(y.getDoubleValue()) ? UNORDERED : Integer.signum(x.compareTo(y));
        } else if (!(a instanceof StringValue && b instanceof StringValue) && a.getPrimitiveType() != b.getPrimitiveType()) {
            throw Expression.error("Cannot compare " + a.getPrimitiveType().getDisplayName() + " with "
                    + b.getPrimitiveType().getDisplayName(), "XPTY0004");
        }
        Object ka = a.getXPathComparable(ordered, collator, implicitTimezone), kb = b.getXPathComparable(ordered, collator, implicitTimezone);
        if (!ordered) {
            return ka.equals(kb) ? 0 : UNORDERED;
        }
        @SuppressWarnings("unchecked") int c = ((Comparable<Object>) ka).compareTo(kb);
        return Integer.signum(c);
    }
}
