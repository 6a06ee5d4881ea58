// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Collections;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

// passes on the items of the base, each checked against the required node type
public class ItemChecker extends Expression {
    private final Operand base;
    private final ItemType requiredType;

    public ItemChecker(Expression base, ItemType requiredType) {
        this.base = new Operand(this, base, OperandRole.SAME_FOCUS_ACTION);
        this.requiredType = requiredType;
    }

    public Iterable<Operand> operands() { return Collections.singletonList(base); }

    public Expression getBaseExpression() { return base.getChildExpression(); }

    public ItemType getRequiredType() { return requiredType; }

    public ItemType getItemType() { return requiredType; }

    protected int computeCardinality() { return getBaseExpression().getCardinality(); }

    protected int computeSpecialProperties() { return getBaseExpression().getSpecialProperties(); }

    protected Object equalityKey() { return requiredType; }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        if (!(requiredType instanceof NodeTest)) {
            throw new UnsupportedOperationException("check against a non-node type");
        }
        return new ItemMappingIterator<Item, Item>(getBaseExpression().iterate(context), item -> {
            if (!(item instanceof NodeInfo) || !((NodeTest) requiredType).matchesNode((NodeInfo) item)) {
                throw error("An item does not match the required type", "XPTY0019");
            }
            return item;
        });
    }

    public Expression copy(RebindingMap rebindings) { return copied(new ItemChecker(getBaseExpression().copy(rebindings), requiredType)); }
}
