// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.EmptySequence;

public class Literal extends Expression {
    private final GroundedValue value;

    public Literal(GroundedValue value) { this.value = value; }
    /**
     * This stub only replaces a one-item value with its single item and always returns a plain
     * Literal. Saxon's makeLiteral can return a subclass such as StringLiteral for a string value.
     */
    public static Literal makeLiteral(GroundedValue value) { return new Literal(value.getLength() == 1 ? value.head() : value); }
    public static Literal makeEmptySequence() { return new Literal(EmptySequence.getInstance()); }
    public static boolean isAtomic(Expression exp) { return exp instanceof Literal l && l.value instanceof AtomicValue; }
    public GroundedValue getValue() { return value; }
    protected int computeSpecialProperties() { return StaticProperty.NON_CREATIVE; }
    public Expression copy(RebindingMap rebindings) { return copied(new Literal(value)); }
    public Item evaluateItem(XPathContext context) { return value.head(); }
    public SequenceIterator iterate(XPathContext context) { return value.iterate(); }
    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) { return null; }

    public static boolean isConstantBoolean(Expression exp, boolean value) {
        return exp instanceof Literal l && l.value instanceof BooleanValue b && b.getBooleanValue() == value;
    }

    public static void exportAtomicValue(AtomicValue value, ExpressionPresenter out) throws XPathException {
        out.startElement("atomic", null);
        out.emitAttribute("val", value.getStringValue());
        out.emitAttribute("type", value.getPrimitiveType().getDisplayName());
        out.endElement();
    }

    public ItemType getItemType() {
        ItemType t = null;
        var iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            ItemType it = item instanceof AtomicValue a ? a.getItemType()
                    : item instanceof NodeInfo n ? new NodeKindTest(n.getNodeKind()) : AnyItemType.getInstance();
            t = t == null ? it : Type.getCommonSuperType(t, it, getConfiguration().getTypeHierarchy());
        }
        return t == null ? AnyItemType.getInstance() : t;
    }

    protected int computeCardinality() {
        int n = value.getLength();
        return n == 0 ? StaticProperty.EMPTY : n == 1 ? StaticProperty.EXACTLY_ONE : StaticProperty.ALLOWS_ONE_OR_MORE;
    }

    // atomic items by type and value, nodes by identity
    protected Object equalityKey() {
        List<Object> key = new ArrayList<>();
        var iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            key.add(item instanceof AtomicValue a ? List.of(a.getItemType(), a.getStringValue()) : item);
        }
        return key;
    }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("literal", this);
        var iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            // In this stub every item is cast to AtomicValue, so only atomic literals export.
            // Saxon's Literal also writes out literals that hold nodes or functions.
            exportAtomicValue((AtomicValue) item, out);
        }
        out.endElement();
    }
}
