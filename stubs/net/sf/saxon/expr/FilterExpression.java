// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.FocusTrackingIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.NumericType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.NumericValue;

public class FilterExpression extends Expression implements ContextSwitchingExpression {
    public static final OperandRole FILTER_PREDICATE = new OperandRole(OperandRole.USES_NEW_FOCUS, OperandUsage.INSPECTION, null);
    private final Operand base, filter;

    public FilterExpression(Expression base, Expression filter) {
        this.base = new Operand(this, base, OperandRole.FOCUS_CONTROLLING_SELECT);
        this.filter = new Operand(this, filter, FILTER_PREDICATE);
    }

    public Iterable<Operand> operands() { return Arrays.asList(base, filter); }
    public Expression getSelectExpression() { return base.getChildExpression(); }
    public Expression getFilter() { return filter.getChildExpression(); }
    /**
     * Works out positionality again on every call from the predicate's dependencies and item type,
     * whereas Saxon's FilterExpression records it as a flag while type checking.
     */
    public boolean isFilterIsPositional() { return isPositional(getConfiguration().getTypeHierarchy()); }
    public ItemType getItemType() { return getSelectExpression().getItemType(); }
    protected int computeSpecialProperties() { return getSelectExpression().getSpecialProperties(); }

    public boolean isPositional(TypeHierarchy th) {
        return (getFilter().getDependencies() & (StaticProperty.DEPENDS_ON_POSITION | StaticProperty.DEPENDS_ON_LAST)) != 0
                || th.relationship(getFilter().getItemType(), NumericType.getInstance()) != TypeHierarchy.DISJOINT;
    }

    protected int computeCardinality() {
        return getFilter() instanceof Literal l && l.getValue() instanceof NumericValue
                ? StaticProperty.ALLOWS_ZERO_OR_ONE : getSelectExpression().getCardinality() | StaticProperty.ALLOWS_ZERO;
    }

    // the predicate only tests the selected nodes, so they are the result
    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        PathMap.PathMapNodeSet target = getSelectExpression().addToPathMap(pathMap, pathMapNodeSet);
        getFilter().addToPathMap(pathMap, target);
        return target;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return filter(getSelectExpression().iterate(context), context);
    }

    // a copy filters a copy of the base with a focus of its own
    private SequenceIterator filter(SequenceIterator base, XPathContext context) {
        boolean positional = isFilterIsPositional();
        FocusTrackingIterator focus = new FocusTrackingIterator(base);
        XPathContext c2 = context.newContext();
        c2.setCurrentIterator(focus);
        return new ItemMappingIterator<Item, Item>(focus, item -> {
            if (positional) {
                SequenceIterator p = getFilter().iterate(c2);
                Item first = p.next();
                if (first instanceof NumericValue n && p.next() == null) {
                    return n.getDoubleValue() == focus.position() ? item : null;
                }
            }
            return getFilter().effectiveBooleanValue(c2) ? item : null;
        }) {
            public SequenceIterator getAnother() throws XPathException { return filter(base.getAnother(), context); }
        };
    }

    public Expression copy(RebindingMap rebindings) {
        return copied(new FilterExpression(getSelectExpression().copy(rebindings), getFilter().copy(rebindings)));
    }
}
