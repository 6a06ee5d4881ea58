// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;

public class ContextItemExpression extends Expression {
    static final int NODESET = StaticProperty.ORDERED_NODESET | StaticProperty.CONTEXT_DOCUMENT_NODESET | StaticProperty.NON_CREATIVE;
    private ItemType staticType = AnyItemType.getInstance();

    public ItemType getItemType() { return staticType; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    protected int computeSpecialProperties() { return NODESET; }
    public int getIntrinsicDependencies() { return StaticProperty.DEPENDS_ON_CONTEXT_ITEM; }

    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        return pathMapNodeSet != null ? pathMapNodeSet : new PathMap.PathMapNodeSet(pathMap.makeNewRoot(this));
    }

    public Item evaluateItem(XPathContext context) throws XPathException {
        Item item = context.getContextItem();
        if (item == null) {
            throw error("The context item is absent", "XPDY0002");
        }
        return item;
    }

    static NodeInfo contextNode(XPathContext context) throws XPathException {
        if (new ContextItemExpression().evaluateItem(context) instanceof NodeInfo n) {
            return n;
        }
        throw error("The context item is not a node", "XPTY0020");
    }

    /**
     * This stub only records the static type. Saxon's typeCheck also raises XPDY0002 at compile
     * time when the context item is known to be absent.
     */
    public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) {
        if (contextInfo != null && contextInfo.getItemType() != null) {
            staticType = contextInfo.getItemType();
        }
        return this;
    }

    public Expression copy(RebindingMap rebindings) {
        ContextItemExpression c = copied(new ContextItemExpression());
        c.staticType = staticType;
        return c;
    }
}
