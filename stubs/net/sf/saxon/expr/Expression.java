// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.stream.PostureAndSweep;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.PromotionOffer;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.StringValue;

public abstract class Expression {
    public static final int EVALUATE_METHOD = 1, ITERATE_METHOD = 2, PROCESS_METHOD = 4;
    private static Configuration defaultConfig;
    private Expression parent;
    private Location location = ExplicitLocation.UNKNOWN_LOCATION;
    private RetainedStaticContext rsc;
    private int cardinality = -1, special = -1, dependencies = -1, addedProperties;

    public Iterable<Operand> operands() {
        return Collections.emptyList();
    }

    public Expression getParentExpression() { return parent; }

    public void setParentExpression(Expression parent) { this.parent = parent; }

    public void restoreParentPointers() {
        for (Operand o : operands()) {
            o.getChildExpression().setParentExpression(this);
            o.getChildExpression().restoreParentPointers();
        }
    }

    public Location getLocation() { return location; }

    public void setLocation(Location location) { this.location = location; }

    public String getSystemId() { return location.getSystemId(); }

    public RetainedStaticContext getRetainedStaticContext() {
        return rsc != null || parent == null ? rsc : parent.getRetainedStaticContext();
    }

    public void setRetainedStaticContext(RetainedStaticContext rsc) { this.rsc = rsc; }

    public PackageData getPackageData() {
        RetainedStaticContext r = getRetainedStaticContext();
        return r == null ? null : r.getPackageData();
    }

    // a node built without a static context uses one shared default configuration
    public Configuration getConfiguration() {
        RetainedStaticContext r = getRetainedStaticContext();
        if (r != null) {
            return r.getConfiguration();
        }
        synchronized (Expression.class) {
            return defaultConfig == null ? defaultConfig = new Configuration() : defaultConfig;
        }
    }

    public abstract ItemType getItemType();

    public abstract Expression copy(RebindingMap rebindings);

    // a copy keeps the location and static context
    protected <E extends Expression> E copied(E e) {
        ((Expression) e).location = location;
        ((Expression) e).rsc = rsc;
        return e;
    }

    protected abstract int computeCardinality();

    protected int computeSpecialProperties() { return 0; }

    // dependencies of operands evaluated with a new focus lose their focus bits
    protected int computeDependencies() {
        int d = getIntrinsicDependencies();
        for (Operand o : operands()) {
            int cd = o.getChildExpression().getDependencies();
            d |= o.getOperandRole().hasSameFocus() ? cd : cd & ~StaticProperty.DEPENDS_ON_FOCUS;
        }
        return d;
    }

    public int getIntrinsicDependencies() { return 0; }

    public int getCardinality() {
        return cardinality == -1 ? cardinality = computeCardinality() : cardinality;
    }

    public int getSpecialProperties() {
        return (special == -1 ? special = computeSpecialProperties() : special) | addedProperties;
    }

    public int getDependencies() {
        return dependencies == -1 ? dependencies = computeDependencies() : dependencies;
    }

    public void setStaticProperty(int prop) { addedProperties |= prop; }

    public void resetLocalStaticProperties() {
        cardinality = special = dependencies = -1;
        if (parent != null) {
            parent.resetLocalStaticProperties();
        }
    }

    public Expression simplify() throws XPathException {
        for (Operand o : operands()) {
            o.setChildExpression(o.getChildExpression().simplify());
        }
        return this;
    }

    public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        return visit(visitor, contextInfo, false);
    }

    public Expression optimize(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        return visit(visitor, contextInfo, true);
    }

    // operands after a focus-setting one see its item type as the context item type
    private Expression visit(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo, boolean optimize) throws XPathException {
        ItemType focus = null;
        for (Operand o : operands()) {
            ContextItemStaticInfo ci = o.getOperandRole().hasSameFocus() || focus == null ? contextInfo : new ContextItemStaticInfo(focus, false);
            Expression e = o.getChildExpression();
            o.setChildExpression(optimize ? e.optimize(visitor, ci) : e.typeCheck(visitor, ci));
            if (o.getOperandRole().setsNewFocus()) {
                focus = o.getChildExpression().getItemType();
            }
        }
        return this;
    }

    public Expression promote(PromotionOffer offer) throws XPathException {
        Expression e = offer.accept(this);
        if (e != null) {
            return e;
        }
        for (Operand o : operands()) {
            if (o.getOperandRole().hasSameFocus()) {
                o.setChildExpression(doPromotion(o.getChildExpression(), offer));
            }
        }
        return this;
    }

    protected Expression doPromotion(Expression sub, PromotionOffer offer) throws XPathException {
        return sub.promote(offer);
    }

    public Expression unordered(boolean retainAllNodes, boolean forStreaming) throws XPathException { return this; }

    public boolean isCallOn(Class<?> function) { return false; }

    // true if navigation stays within the subtree rooted at the context node
    public boolean isSubtreeExpression() {
        for (Operand o : operands()) {
            if (!o.getChildExpression().isSubtreeExpression()) {
                return false;
            }
        }
        return true;
    }

    public void clearStreamabilityData() {
        for (Operand o : operands()) {
            o.getChildExpression().clearStreamabilityData();
        }
    }

    public PostureAndSweep getStreamability(boolean allowExtensions, ContextItemStaticInfo info, List<String> reasons)
            throws XPathException {
        throw new UnsupportedOperationException("streamability analysis");
    }

    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        throw new UnsupportedOperationException("path map");
    }

    public ExpressionCompiler getExpressionCompiler() { return null; }

    public int getImplementationMethod() {
        return (getCardinality() & StaticProperty.ALLOWS_MANY) != 0 ? ITERATE_METHOD : EVALUATE_METHOD;
    }

    public Item evaluateItem(XPathContext context) throws XPathException {
        return iterate(context).next();
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        Item item = evaluateItem(context);
        return item == null ? EmptyIterator.emptyIterator() : item.iterate();
    }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        return ebv(iterate(context));
    }

    public static boolean ebv(SequenceIterator iter) throws XPathException {
        Item first = iter.next();
        if (first == null || first instanceof NodeInfo) {
            return first != null;
        }
        if (iter.next() == null) {
            if (first instanceof BooleanValue) {
                return ((BooleanValue) first).getBooleanValue();
            } else if (first instanceof StringValue) {
                return first.getStringValue().length() > 0;
            } else if (first instanceof NumericValue) {
                double d = ((NumericValue) first).getDoubleValue();
                return d != 0 && !Double.isNaN(d);
            }
        }
        throw error("Effective boolean value is not defined for this sequence", "FORG0006");
    }

    public void process(XPathContext context) throws XPathException {
        SequenceIterator iter = iterate(context);
        for (Item item; (item = iter.next()) != null; ) {
            context.getReceiver().append(item, location, 0);
        }
    }

    static XPathException error(String message, String code) { return new XPathException(message, code); }

    public String getExpressionName() { return getClass().getSimpleName(); }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement(getExpressionName(), this);
        for (Operand o : operands()) {
            o.getChildExpression().export(out);
        }
        out.endElement();
    }

    // state beyond the operands that structural equality compares
    protected Object equalityKey() { return null; }

    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass() || !Objects.equals(equalityKey(), ((Expression) other).equalityKey())) {
            return false;
        }
        Iterator<Operand> a = operands().iterator(), b = ((Expression) other).operands().iterator();
        while (a.hasNext()) {
            if (!b.hasNext() || !Objects.equals(a.next().getChildExpression(), b.next().getChildExpression())) {
                return false;
            }
        }
        return !b.hasNext();
    }

    public int hashCode() {
        int h = getClass().getName().hashCode() ^ Objects.hashCode(equalityKey());
        for (Operand o : operands()) {
            h = h * 31 + Objects.hashCode(o.getChildExpression());
        }
        return h;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder(getExpressionName()).append('(');
        for (Operand o : operands()) {
            sb.append(o.getChildExpression()).append(' ');
        }
        return sb.append(')').toString();
    }

    public String toShortString() { return getExpressionName(); }
}
