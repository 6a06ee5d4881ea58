// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;

public class RootExpression extends Expression {

    public ItemType getItemType() { return NodeKindTest.DOCUMENT; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    protected int computeSpecialProperties() { return ContextItemExpression.NODESET; }
    public int getIntrinsicDependencies() { return StaticProperty.DEPENDS_ON_CONTEXT_DOCUMENT; }
    public boolean isSubtreeExpression() { return false; }
    public Expression copy(RebindingMap rebindings) { return copied(new RootExpression()); }
    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) { return new PathMap.PathMapNodeSet(pathMap.makeNewRoot(this)); }

    public Item evaluateItem(XPathContext context) throws XPathException {
        NodeInfo n = ContextItemExpression.contextNode(context);
        while (n.getParent() != null) {
            n = n.getParent();
        }
        if (n.getNodeKind() != Type.DOCUMENT) {
            throw error("The root of the context node's tree is not a document node", "XPDY0050");
        }
        return n;
    }
}
