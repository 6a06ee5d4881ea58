// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceExtent;

public class GeneralComparison extends BinaryExpression implements ComparisonExpression {
    private AtomicComparer comparer = new GeneralAtomicComparer(null, Integer.MAX_VALUE);
    private int comparisonCardinality = 2;
    private boolean needsRuntimeCheck = true;

    public GeneralComparison(Expression p0, int operator, Expression p1) { super(p0, operator, p1); }

    public AtomicComparer getAtomicComparer() { return comparer; }
    public void setAtomicComparer(AtomicComparer comparer) { this.comparer = comparer; }
    public int getComparisonCardinality() { return comparisonCardinality; }
    public void setComparisonCardinality(int card) { comparisonCardinality = card; }
    public boolean needsRuntimeCheck() { return needsRuntimeCheck; }
    public void setNeedsRuntimeCheck(boolean check) { needsRuntimeCheck = check; }
    public boolean convertsUntypedToOther() { return true; }
    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    public int getSingletonOperator() {
        return operator == Token.EQUALS ? Token.FEQ : operator == Token.NE ? Token.FNE : operator - Token.LT + Token.FLT;
    }

    /**
     * Always compares every atomized left item against the whole atomized right side, ignoring
     * comparisonCardinality and needsRuntimeCheck, whereas Saxon chooses a one-to-one, many-to-one
     * or many-to-many path from that cardinality.
     */
    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        GroundedValue right = SequenceExtent.makeSequenceExtent(Atomizer.atomize(getRhsExpression().iterate(context)));
        return anyPair(getLhsExpression(), operator, right, comparer, context);
    }

    static boolean anyPair(Expression lhs, int op, GroundedValue right, AtomicComparer comparer, XPathContext context) throws XPathException {
        GeneralAtomicComparer c = (GeneralAtomicComparer) comparer.provideContext(context);
        SequenceIterator l = Atomizer.atomize(lhs.iterate(context));
        for (Item a; (a = l.next()) != null; ) {
            SequenceIterator r = right.iterate();
            for (Item b; (b = r.next()) != null; ) {
                if (c.compareGeneral((AtomicValue) a, op, (AtomicValue) b, context.getConfiguration().getConversionRules())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Expression copy(RebindingMap rebindings) {
        GeneralComparison g = new GeneralComparison(getLhsExpression().copy(rebindings), operator, getRhsExpression().copy(rebindings));
        copyStateTo(g);
        return g;
    }

    protected void copyStateTo(GeneralComparison g) {
        copied(g);
        g.comparer = comparer;
        g.comparisonCardinality = comparisonCardinality;
        g.needsRuntimeCheck = needsRuntimeCheck;
    }
}
