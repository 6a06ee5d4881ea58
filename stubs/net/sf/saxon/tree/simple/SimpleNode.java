// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.simple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.value.EmptySequence;

public class SimpleNode implements NodeInfo {
    private static final AtomicInteger NEXT = new AtomicInteger();
    private final int kind;
    private final NodeName name;
    private final int order = NEXT.getAndIncrement();
    private final SimpleNode parent;
    private String text;
    private SchemaType type;
    private final List<SimpleNode> children = new ArrayList<>();
    private final List<SimpleNode> attributes = new ArrayList<>();
    private final List<NamespaceBinding> namespaces = new ArrayList<>();

    // an attribute goes to the parent's attributes, any other node to its children
    public SimpleNode(int kind, NodeName name, String text, SimpleNode parent) {
        this.kind = kind;
        this.name = name;
        this.text = text;
        this.parent = parent;
        if (parent != null) {
            (kind == Type.ATTRIBUTE ? parent.attributes : parent.children).add(this);
        }
    }

    public int getNodeKind() { return kind; }
    public String getLocalPart() { return name == null ? "" : name.getLocalPart(); }
    public String getURI() { return name == null ? "" : name.getURI(); }
    public NodeInfo getParent() { return parent; }
    public void setSchemaType(SchemaType type) { this.type = type; }
    public void addNamespace(NamespaceBinding ns) { namespaces.add(ns); }

    public void addText(CharSequence chars) {
        SimpleNode last = children.isEmpty() ? null : children.get(children.size() - 1);
        if (last != null && last.kind == Type.TEXT) {
            last.text += chars;
        } else {
            new SimpleNode(Type.TEXT, null, chars.toString(), this);
        }
    }

    public String getStringValue() {
        return text != null ? text : nodes(AxisInfo.DESCENDANT).filter(n -> n.kind == Type.TEXT).map(n -> n.text).collect(Collectors.joining());
    }

    // a nilled element's typed value is empty
    public Sequence atomize() throws XPathException {
        if (type != null && attributes.stream().anyMatch(a -> a.getURI().equals("http://www.w3.org/2001/XMLSchema-instance")
                && a.getLocalPart().equals("nil") && a.text.trim().matches("true|1"))) {
            return EmptySequence.getInstance();
        }
        return type == null ? NodeInfo.super.atomize() : type.atomize(getStringValue());
    }

    // nodes are made in document order
    public int compareOrder(NodeInfo other) { return Integer.compare(order, ((SimpleNode) other).order); }

    private Stream<SimpleNode> nodes(int axis) {
        return switch (axis) {
            case AxisInfo.ATTRIBUTE -> attributes.stream();
            case AxisInfo.CHILD -> children.stream();
            case AxisInfo.PARENT -> Stream.ofNullable(parent);
            case AxisInfo.SELF -> Stream.of(this);
            case AxisInfo.DESCENDANT -> children.stream().flatMap(c -> c.nodes(AxisInfo.DESCENDANT_OR_SELF));
            case AxisInfo.DESCENDANT_OR_SELF -> Stream.concat(Stream.of(this), nodes(AxisInfo.DESCENDANT));
            // Any other axis, such as ancestor, following or preceding-sibling, throws in this
            // stub, while a Saxon NodeInfo supports all thirteen XPath axes.
            default -> throw new UnsupportedOperationException("axis " + axis + " on the simple tree");
        };
    }

    public AxisIterator iterateAxis(int axis) {
        Iterator<SimpleNode> it = nodes(axis).toList().iterator();
        return new AxisIterator() {
            public NodeInfo next() { return it.hasNext() ? it.next() : null; }
            public AxisIterator getAnother() { return iterateAxis(axis); }
        };
    }

    /**
     * copyOptions is ignored here, so namespaces and type annotations are always copied. Saxon's
     * copy uses these options to decide whether namespaces and type annotations are kept.
     */
    public void copy(Receiver out, int copyOptions, Location loc) throws XPathException {
        switch (kind) {
            case Type.DOCUMENT -> out.startDocument(0);
            case Type.ELEMENT -> {
                out.startElement(name, type == null ? Untyped.getInstance() : type, loc, 0);
                for (NamespaceBinding ns : namespaces) {
                    out.namespace(ns, 0);
                }
                for (SimpleNode a : attributes) {
                    a.copy(out, copyOptions, loc);
                }
                out.startContent();
            }
            case Type.ATTRIBUTE -> out.attribute(name, type == null ? BuiltInAtomicType.UNTYPED_ATOMIC : (SimpleType) type, text, loc, 0);
            case Type.TEXT -> out.characters(text, loc, 0);
            case Type.COMMENT -> out.comment(text, loc, 0);
            default -> out.processingInstruction(name.getLocalPart(), text, loc, 0);
        }
        for (SimpleNode c : children) {
            c.copy(out, copyOptions, loc);
        }
        if (kind == Type.DOCUMENT) {
            out.endDocument();
        } else if (kind == Type.ELEMENT) {
            out.endElement();
        }
    }
}
