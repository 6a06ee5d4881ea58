// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;

public class QuantifiedExpression extends Assignation {
    private final boolean every;

    public QuantifiedExpression(boolean every) {
        super(OperandRole.INSPECT);
        this.every = every;
    }

    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    protected Object equalityKey() { return every; }
    public boolean isEvery() { return every; }
    public Item evaluateItem(XPathContext context) throws XPathException { return BooleanValue.get(effectiveBooleanValue(context)); }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        SequenceIterator it = getSequence().iterate(context);
        for (Item item; (item = it.next()) != null; ) {
            context.setLocalVariable(getLocalSlotNumber(), item);
            if (getAction().effectiveBooleanValue(context) != every) {
                return !every;
            }
        }
        return every;
    }
    public Expression copy(RebindingMap rebindings) { return copyTo(new QuantifiedExpression(every), rebindings); }
}
