// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.AtomicValue;

public class Atomizer extends UnaryExpression {

    public Atomizer(Expression base) { super(base, OperandRole.ABSORB); }

    /**
     * This stub always wraps the base in an Atomizer. Saxon's makeAtomizer returns a literal
     * unchanged when its value is already atomic.
     */
    public static Expression makeAtomizer(Expression base) { return new Atomizer(base); }
    public ItemType getItemType() { return getBaseExpression().getItemType().getAtomizedItemType(); }
    public SequenceIterator iterate(XPathContext context) throws XPathException { return atomize(getBaseExpression().iterate(context)); }
    public Expression copy(RebindingMap rebindings) { return copied(new Atomizer(getBaseExpression().copy(rebindings))); }

    public static SequenceIterator atomize(SequenceIterator iter) {
        return new MappingIterator(iter, item -> {
            if (item instanceof Function) {
                throw error("A function item cannot be atomized", "FOTY0013");
            }
            return item instanceof AtomicValue ? item.iterate() : item.atomize().iterate();
        });
    }

    protected int computeCardinality() {
        return getBaseExpression().getItemType().isPlainType() ? super.computeCardinality() : StaticProperty.ALLOWS_ZERO_OR_MORE;
    }
}
