// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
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

    public Expression getActionExpression() { return getFilter(); }

    public boolean isFilterIsPositional() { return isPositional(getConfiguration().getTypeHierarchy()); }

    // the predicate may use position()/last() or yield a number
    public boolean isPositional(TypeHierarchy th) {
        return (getFilter().getDependencies() & (StaticProperty.DEPENDS_ON_POSITION | StaticProperty.DEPENDS_ON_LAST)) != 0
                || th.relationship(getFilter().getItemType(), NumericType.getInstance()) != 4;
    }

    public ItemType getItemType() { return getSelectExpression().getItemType(); }

    protected int computeCardinality() {
        return getFilter() instanceof Literal && ((Literal) getFilter()).getValue() instanceof NumericValue
                ? StaticProperty.ALLOWS_ZERO_OR_ONE : getSelectExpression().getCardinality() | StaticProperty.ALLOWS_ZERO;
    }

    protected int computeSpecialProperties() { return getSelectExpression().getSpecialProperties(); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        boolean positional = isFilterIsPositional();
        FocusTrackingIterator focus = new FocusTrackingIterator(getSelectExpression().iterate(context));
        XPathContext c2 = context.newContext();
        c2.setCurrentIterator(focus);
        return new ItemMappingIterator<Item, Item>(focus, item -> matches(c2, focus.position(), positional) ? item : null);
    }

    // a single number selects by position, any other value by its effective boolean value
    private boolean matches(XPathContext c2, int position, boolean positional) throws XPathException {
        if (positional) {
            SequenceIterator p = getFilter().iterate(c2);
            Item first = p.next();
            if (first instanceof NumericValue && p.next() == null) {
                return ((NumericValue) first).getDoubleValue() == position;
            }
        }
        return getFilter().effectiveBooleanValue(c2);
    }

    public Expression copy(RebindingMap rebindings) {
        return copied(new FilterExpression(getSelectExpression().copy(rebindings), getFilter().copy(rebindings)));
    }
}
