/*
 * Evaluates an equality test between a variable and another expression by looking the other side's
 * atomized values up in a value index over the variable's items, instead of comparing the items
 * pairwise. evaluateItem wraps effectiveBooleanValue. That method fetches the variable's value,
 * reuses it when it is already an IndexedValue and otherwise indexes it afresh, then asks only
 * whether a first match exists.
 */
package com.welromex.ee.optim;

import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;

// $indexedVar = other, answered through the value index of the variable's value (an IndexedValue).
public class IndexedLookupExpression extends BinaryExpression {

    /**
     * Supplies the equality and collation for the lookup; it is also what equalityKey returns.
     */
    private final AtomicComparer comparer;

    public IndexedLookupExpression(VariableReference indexedVar, Expression other, AtomicComparer comparer) {
        super(indexedVar, Token.EQUALS, other);
        this.comparer = comparer;
    }

    /**
     * The result is always one boolean, even when the variable or the other side is empty.
     */
    @Override
    public ItemType getItemType() {
        return BuiltInAtomicType.BOOLEAN;
    }

    @Override
    protected int computeCardinality() {
        return StaticProperty.EXACTLY_ONE;
    }

    @Override
    protected Object equalityKey() {
        return comparer;
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        Expression e = new IndexedLookupExpression((VariableReference) getLhsExpression().copy(rebindings),
                getRhsExpression().copy(rebindings), comparer);
        // Location and retained static context are carried to the copy by hand; the operands are
        // copied under the same rebindings, and the comparer is shared.
        e.setLocation(getLocation());
        e.setRetainedStaticContext(getRetainedStaticContext());
        return e;
    }

    @Override
    public Item evaluateItem(XPathContext context) throws XPathException {
        return BooleanValue.get(effectiveBooleanValue(context));
    }

    @Override
    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        Sequence value = ((VariableReference) getLhsExpression()).evaluateVariable(context);
        // A value that is not already an IndexedValue is read into a new one on every evaluation,
        // so its index is built each time and then dropped; an IndexedValue bound to the variable
        // keeps its indexes across evaluations.
        IndexedValue iv = value instanceof IndexedValue ? (IndexedValue) value : new IndexedValue(value.iterate());
        // Each item is keyed on its own atomized value, through an atomizer over the context item,
        // and probed with the atomized right-hand side, with untyped conversion on and the search
        // stopping at the first hit. For example, $v bound to ('a','b') with 'b' on the other side
        // finds an item, giving true; an empty other side finds none, giving false.
        return iv.findItems(Atomizer.makeAtomizer(new ContextItemExpression()), Atomizer.atomize(getRhsExpression().iterate(context)),
                true, true, comparer.provideContext(context), context).next() != null;
    }
}
