// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceExtent;

public class SlashExpression extends Expression implements ContextSwitchingExpression {
    private final Operand start, step;

    public SlashExpression(Expression start, Expression step) {
        this.start = new Operand(this, start, OperandRole.FOCUS_CONTROLLING_SELECT);
        this.step = new Operand(this, step, OperandRole.FOCUS_CONTROLLED_ACTION);
    }

    static int multiply(int a, int b) {
        return a == StaticProperty.EMPTY || b == StaticProperty.EMPTY ? StaticProperty.EMPTY
                : StaticProperty.ALLOWS_ONE | ((a | b) & (StaticProperty.ALLOWS_ZERO | StaticProperty.ALLOWS_MANY));
    }

    public Iterable<Operand> operands() { return Arrays.asList(start, step); }
    public Expression getSelectExpression() { return start.getChildExpression(); }
    public Expression getActionExpression() { return step.getChildExpression(); }
    public ItemType getItemType() { return getActionExpression().getItemType(); }

    public Expression getFirstStep() {
        Expression s = getSelectExpression();
        return s instanceof SlashExpression ? ((SlashExpression) s).getFirstStep() : s;
    }

    public Expression getRemainingSteps() {
        Expression s = getSelectExpression();
        return s instanceof SlashExpression
                ? new SlashExpression(((SlashExpression) s).getRemainingSteps(), getActionExpression()) : getActionExpression();
    }

    public SlashExpression tryToMakeAbsolute() {
        return getConfiguration().getTypeHierarchy().isSubType(getFirstStep().getItemType(), NodeKindTest.DOCUMENT) ? this : null;
    }

    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        return getActionExpression().addToPathMap(pathMap, getSelectExpression().addToPathMap(pathMap, pathMapNodeSet));
    }

    protected int computeCardinality() { return multiply(getSelectExpression().getCardinality(), getActionExpression().getCardinality()); }

    protected int computeSpecialProperties() {
        int t = getActionExpression().getSpecialProperties();
        int p = getSelectExpression().getSpecialProperties() & t & (StaticProperty.CONTEXT_DOCUMENT_NODESET | StaticProperty.NON_CREATIVE);
        return (getSelectExpression().getCardinality() & StaticProperty.ALLOWS_MANY) == 0 ? p | (t & StaticProperty.ORDERED_NODESET) : p;
    }

    /**
     * Sorts and removes duplicate nodes itself when the result is not known to be ordered; Saxon
     * leaves this to a document sorter added around the path.
     */
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        SequenceIterator result = MappingIterator.map(getSelectExpression().iterate(context), getActionExpression(), context);
        if ((getSpecialProperties() & StaticProperty.ORDERED_NODESET) != 0 || !(getItemType() instanceof NodeTest)) {
            return result;
        }
        TreeSet<NodeInfo> nodes = new TreeSet<>(NodeInfo::compareOrder);
        for (Item item; (item = result.next()) != null; ) {
            nodes.add((NodeInfo) item);
        }
        return new SequenceExtent(new ArrayList<>(nodes)).iterate();
    }

    public SlashExpression copy(RebindingMap rebindings) {
        return copied(new SlashExpression(getSelectExpression().copy(rebindings), getActionExpression().copy(rebindings)));
    }
}
