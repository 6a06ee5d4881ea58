// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class AxisExpression extends Expression {
    private final int axis;
    private final NodeTest test;

    public AxisExpression(int axis, NodeTest test) {
        this.axis = axis;
        this.test = test;
    }

    public int getIntrinsicDependencies() { return StaticProperty.DEPENDS_ON_CONTEXT_ITEM; }
    protected Object equalityKey() { return Arrays.asList(axis, test); }
    public Expression copy(RebindingMap rebindings) { return copied(new AxisExpression(axis, test)); }

    public boolean isSubtreeExpression() {
        return axis == AxisInfo.CHILD || axis == AxisInfo.DESCENDANT || axis == AxisInfo.DESCENDANT_OR_SELF
                || axis == AxisInfo.ATTRIBUTE || axis == AxisInfo.SELF;
    }

    public ItemType getItemType() { return test != null ? test : axis == AxisInfo.ATTRIBUTE ? NodeKindTest.ATTRIBUTE : new NodeTest(); }

    /**
     * This stub gives zero or more for an attribute axis even with a name test. Saxon gives zero
     * or one for that case, as it does for self and parent.
     */
    protected int computeCardinality() {
        return axis == AxisInfo.SELF || axis == AxisInfo.PARENT ? StaticProperty.ALLOWS_ZERO_OR_ONE : StaticProperty.ALLOWS_ZERO_OR_MORE;
    }

    protected int computeSpecialProperties() {
        return isSubtreeExpression() || axis == AxisInfo.PARENT ? ContextItemExpression.NODESET
                : ContextItemExpression.NODESET & ~StaticProperty.ORDERED_NODESET;
    }

    // a projection follows downward axes only: any other axis leaves the context document unknown
    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        PathMap.PathMapNodeSet s = new ContextItemExpression().addToPathMap(pathMap, pathMapNodeSet);
        if (!isSubtreeExpression()) {
            pathMap.makeNewRoot(new ContextItemExpression()).setHasUnknownDependencies();
            return s;
        }
        if (axis == AxisInfo.SELF) {
            return s;
        }
        PathMap.PathMapNodeSet t = s.createArc(axis == AxisInfo.DESCENDANT_OR_SELF ? AxisInfo.DESCENDANT : axis, (NodeTest) getItemType());
        if (axis == AxisInfo.DESCENDANT_OR_SELF) {
            t.addAll(s);
        }
        return t;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        SequenceIterator iter = ContextItemExpression.contextNode(context).iterateAxis(axis);
        return test == null ? iter : new ItemMappingIterator<>(iter, n -> test.matchesNode((NodeInfo) n) ? n : null);
    }
}
