// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class ItemChecker extends UnaryExpression {
    private final ItemType requiredType;

    public ItemChecker(Expression base, ItemType requiredType) {
        super(base, OperandRole.SAME_FOCUS_ACTION);
        this.requiredType = requiredType;
    }

    public ItemType getRequiredType() { return requiredType; }
    public ItemType getItemType() { return requiredType; }
    protected int computeSpecialProperties() { return getBaseExpression().getSpecialProperties(); }
    protected Object equalityKey() { return requiredType; }
    public Expression copy(RebindingMap rebindings) { return copied(new ItemChecker(getBaseExpression().copy(rebindings), requiredType)); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        // This stub checks only node tests and throws for any other required type, whereas Saxon's
        // ItemChecker also matches atomic and function types.
        if (!(requiredType instanceof NodeTest test)) {
            throw new UnsupportedOperationException("check against a non-node type");
        }
        return new ItemMappingIterator<>(getBaseExpression().iterate(context), item -> {
            if (!(item instanceof NodeInfo n) || !test.matchesNode(n)) {
                throw error("An item does not match the required type", "XPTY0019");
            }
            return item;
        });
    }
}
