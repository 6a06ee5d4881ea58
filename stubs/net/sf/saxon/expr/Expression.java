// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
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
    private Expression parent;
    private Location location = ExplicitLocation.UNKNOWN_LOCATION;
    private RetainedStaticContext rsc;
    private int addedProperties;

    private static final class Default { static final Configuration CONFIG = new Configuration(); }

    public Iterable<Operand> operands() { return Collections.emptyList(); }
    public Expression getParentExpression() { return parent; }
    public void setParentExpression(Expression parent) { this.parent = parent; }
    public Location getLocation() { return location; }
    public void setLocation(Location location) { this.location = location; }
    public String getSystemId() { return location.getSystemId(); }
    public void setRetainedStaticContext(RetainedStaticContext rsc) { this.rsc = rsc; }
    public abstract ItemType getItemType();
    public abstract Expression copy(RebindingMap rebindings);
    protected abstract int computeCardinality();
    protected int computeSpecialProperties() { return 0; }
    public int getIntrinsicDependencies() { return 0; }
    public void setStaticProperty(int prop) { addedProperties |= prop; }
    /**
     * Returns this without simplifying any operand, unlike Saxon, whose default simplifies each
     * child expression before returning.
     */
    public Expression simplify() throws XPathException { return this; }
    public Expression unordered(boolean retainAllNodes, boolean forStreaming) throws XPathException { return this; }
    public boolean isCallOn(Class<?> function) { return false; }
    public void clearStreamabilityData() {}
    public ExpressionCompiler getExpressionCompiler() { return null; }
    public String getExpressionName() { return getClass().getSimpleName(); }
    public String toShortString() { return getExpressionName(); }
    static XPathException error(String message, String code) { return new XPathException(message, code); }
    protected Object equalityKey() { return null; }

    public void restoreParentPointers() {
        for (Operand o : operands()) {
            o.getChildExpression().setParentExpression(this);
            o.getChildExpression().restoreParentPointers();
        }
    }

    public RetainedStaticContext getRetainedStaticContext() { return rsc != null || parent == null ? rsc : parent.getRetainedStaticContext(); }

    public PackageData getPackageData() {
        RetainedStaticContext r = getRetainedStaticContext();
        return r == null ? null : r.getPackageData();
    }

    public Configuration getConfiguration() {
        RetainedStaticContext r = getRetainedStaticContext();
        return r == null ? Default.CONFIG : r.getConfiguration();
    }

    protected <E extends Expression> E copied(E e) {
        e.setLocation(location);
        e.setRetainedStaticContext(rsc);
        return e;
    }

    protected int computeDependencies() {
        int d = getIntrinsicDependencies();
        for (Operand o : operands()) {
            int cd = o.getChildExpression().getDependencies();
            d |= o.getOperandRole().hasSameFocus() ? cd : cd & ~StaticProperty.DEPENDS_ON_FOCUS;
        }
        return d;
    }

    /**
     * These three getters recompute on every call and walk the whole subtree each time, whereas
     * Saxon computes the static properties once and caches them until they are reset.
     */
    public int getCardinality() { return computeCardinality(); }
    public int getDependencies() { return computeDependencies(); }
    public int getSpecialProperties() { return computeSpecialProperties() | addedProperties; }

    public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        return visit(visitor, contextInfo, false);
    }

    public Expression optimize(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        return visit(visitor, contextInfo, true);
    }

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

    protected Expression doPromotion(Expression sub, PromotionOffer offer) throws XPathException { return sub.promote(offer); }

    public boolean isSubtreeExpression() {
        for (Operand o : operands()) {
            if (!o.getChildExpression().isSubtreeExpression()) {
                return false;
            }
        }
        return true;
    }

    public PostureAndSweep getStreamability(boolean allowExtensions, ContextItemStaticInfo info, List<String> reasons)
            throws XPathException {
        // plainest rules: a leaf reading a streamed focus consumes the streamed input, striding over its nodes unless it
        // gives atomic values; operands on a new focus read the focus-setting operand's nodes in the same pass;
        // an absorbed operand is grounded; two consuming operands make the expression free-ranging
        boolean atomic = getItemType().isPlainType();
        if (!operands().iterator().hasNext()) {
            if ((getIntrinsicDependencies() & StaticProperty.DEPENDS_ON_FOCUS) == 0 || !info.maybeStreamed()) {
                return PostureAndSweep.GROUNDED_AND_MOTIONLESS;
            }
            if (!atomic) {
                reasons.add(toShortString() + " returns streamed nodes");
            }
            return new PostureAndSweep(atomic ? Posture.GROUNDED : Posture.STRIDED, PostureAndSweep.Sweep.CONSUMING);
        }
        List<String> why = new ArrayList<>();
        Posture posture = Posture.GROUNDED;
        PostureAndSweep.Sweep sweep = PostureAndSweep.Sweep.MOTIONLESS;
        boolean streamedFocus = false;
        for (Operand o : operands()) {
            OperandRole role = o.getOperandRole();
            if (!role.hasSameFocus() && !streamedFocus) {
                continue;
            }
            PostureAndSweep p = o.getChildExpression().getStreamability(allowExtensions, info, why);
            streamedFocus = role.setsNewFocus() ? p.getPosture() != Posture.GROUNDED : streamedFocus;
            PostureAndSweep.Sweep s = p.getSweep();
            if (s == PostureAndSweep.Sweep.CONSUMING && sweep == s && role.hasSameFocus()) {
                why.add(toShortString() + " has more than one consuming operand");
                s = PostureAndSweep.Sweep.FREE_RANGING;
            }
            sweep = s.compareTo(sweep) > 0 ? s : sweep;
            if (role.getUsage() != OperandUsage.ABSORPTION && (p.getPosture() != Posture.GROUNDED
                    || role.getUsage() == OperandUsage.TRANSMISSION && !role.hasSameFocus())) {
                posture = p.getPosture();
            }
        }
        posture = sweep == PostureAndSweep.Sweep.FREE_RANGING ? Posture.ROAMING : atomic ? Posture.GROUNDED : posture;
        if (posture != Posture.GROUNDED) {
            reasons.addAll(why);
        }
        return new PostureAndSweep(posture, sweep);
    }

    // operands on a new focus start from the nodes of the focus-setting operand; an atomic result atomizes
    // the nodes reached, and a leaf that may give nodes hides where they come from
    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        PathMap.PathMapNodeSet result = new PathMap.PathMapNodeSet(), focus = pathMapNodeSet;
        for (Operand o : operands()) {
            PathMap.PathMapNodeSet s = o.getChildExpression().addToPathMap(pathMap, o.getOperandRole().hasSameFocus() ? pathMapNodeSet : focus);
            if (s != null) {
                result.addAll(s);
                focus = o.getOperandRole().setsNewFocus() ? s : focus;
            }
        }
        if (getItemType().isPlainType()) {
            result.forEach(PathMap.PathMapNode::setAtomized);
            return null;
        }
        if (!operands().iterator().hasNext()) {
            pathMap.makeNewRoot(new ContextItemExpression()).setHasUnknownDependencies();
        }
        return result;
    }

    public Item evaluateItem(XPathContext context) throws XPathException { return iterate(context).next(); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        Item item = evaluateItem(context);
        return item == null ? EmptyIterator.emptyIterator() : item.iterate();
    }

    public boolean effectiveBooleanValue(XPathContext context) throws XPathException {
        SequenceIterator iter = iterate(context);
        Item first = iter.next();
        if (first == null || first instanceof NodeInfo) {
            return first != null;
        } else if (iter.next() == null) {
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

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement(getExpressionName(), this);
        for (Operand o : operands()) {
            o.getChildExpression().export(out);
        }
        out.endElement();
    }

    private List<Object> structure() {
        List<Object> s = new ArrayList<>();
        s.add(getClass());
        s.add(equalityKey());
        for (Operand o : operands()) {
            s.add(o.getChildExpression());
        }
        return s;
    }

    public boolean equals(Object other) { return other instanceof Expression && structure().equals(((Expression) other).structure()); }
    public int hashCode() { return structure().hashCode(); }
}
