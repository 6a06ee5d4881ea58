// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.UnfailingIterator;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.EmptySequence;

public class Literal extends Expression {
    private final GroundedValue value;

    public Literal(GroundedValue value) { this.value = value; }

    // a sequence of one item is held as that item
    public static Literal makeLiteral(GroundedValue value) { return new Literal(value.getLength() == 1 ? value.head() : value); }

    public static Literal makeEmptySequence() { return new Literal(EmptySequence.getInstance()); }

    public static boolean isConstantBoolean(Expression exp, boolean value) {
        return exp instanceof Literal && ((Literal) exp).value instanceof BooleanValue
                && ((BooleanValue) ((Literal) exp).value).getBooleanValue() == value;
    }

    public static boolean isAtomic(Expression exp) {
        return exp instanceof Literal && ((Literal) exp).value instanceof AtomicValue;
    }

    public static void exportAtomicValue(AtomicValue value, ExpressionPresenter out) throws XPathException {
        out.startElement("atomic", null);
        out.emitAttribute("val", value.getStringValue());
        out.emitAttribute("type", value.getPrimitiveType().getDisplayName());
        out.endElement();
    }

    public GroundedValue getValue() { return value; }

    public ItemType getItemType() {
        ItemType t = null;
        UnfailingIterator iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            ItemType it = item instanceof AtomicValue ? ((AtomicValue) item).getItemType()
                    : item instanceof NodeInfo ? new NodeKindTest(((NodeInfo) item).getNodeKind()) : AnyItemType.getInstance();
            t = t == null ? it : Type.getCommonSuperType(t, it, getConfiguration().getTypeHierarchy());
        }
        return t == null ? AnyItemType.getInstance() : t;
    }

    protected int computeCardinality() {
        int n = value.getLength();
        return n == 0 ? StaticProperty.EMPTY : n == 1 ? StaticProperty.EXACTLY_ONE : StaticProperty.ALLOWS_ONE_OR_MORE;
    }

    protected int computeSpecialProperties() { return StaticProperty.NON_CREATIVE; }

    public Expression copy(RebindingMap rebindings) { return copied(new Literal(value)); }

    public Item evaluateItem(XPathContext context) throws XPathException { return value.head(); }

    public SequenceIterator iterate(XPathContext context) { return value.iterate(); }

    // the items with their primitive types, so that 1 and 1.0 differ
    protected Object equalityKey() {
        List<Object> key = new ArrayList<>();
        UnfailingIterator iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            key.add(item);
            key.add(item instanceof AtomicValue ? ((AtomicValue) item).getItemType() : null);
        }
        return key;
    }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("literal", this);
        UnfailingIterator iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            exportAtomicValue((AtomicValue) item, out);
        }
        out.endElement();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("(");
        UnfailingIterator iter = value.iterate();
        for (Item item; (item = iter.next()) != null; ) {
            sb.append(sb.length() > 1 ? ", " : "").append(item.getStringValue());
        }
        return sb.append(')').toString();
    }
}
