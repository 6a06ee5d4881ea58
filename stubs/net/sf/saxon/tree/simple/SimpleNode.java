// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.simple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;

// a node of any kind in the simple tree built by Builder
public class SimpleNode implements NodeInfo {
    private final int kind;
    private final NodeName name;
    private final SimpleNode parent;
    private final SimpleNode root;
    private final int order;
    private int nextOrder;
    private String text;
    private SchemaType type;
    private String systemId;
    private final List<SimpleNode> children = new ArrayList<>();
    private final List<SimpleNode> attributes = new ArrayList<>();
    private final List<NamespaceBinding> namespaces = new ArrayList<>();

    // an attribute goes to the parent's attributes, any other node to its children
    public SimpleNode(int kind, NodeName name, String text, SimpleNode parent) {
        this.kind = kind;
        this.name = name;
        this.text = text;
        this.parent = parent;
        root = parent == null ? this : parent.root;
        order = root.nextOrder++;
        if (parent != null) {
            (kind == Type.ATTRIBUTE ? parent.attributes : parent.children).add(this);
            systemId = parent.systemId;
        }
    }

    public int getNodeKind() { return kind; }
    public String getLocalPart() { return name == null ? "" : name.getLocalPart(); }
    public String getURI() { return name == null ? "" : name.getURI(); }
    public NodeInfo getParent() { return parent; }
    public SchemaType getSchemaType() { return type; }
    public void setSchemaType(SchemaType type) { this.type = type; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String systemId) { this.systemId = systemId; }
    public void addNamespace(NamespaceBinding ns) { namespaces.add(ns); }

    // adds a text child, joined to a text node just before it
    public void addText(CharSequence chars) {
        SimpleNode last = children.isEmpty() ? null : children.get(children.size() - 1);
        if (last != null && last.kind == Type.TEXT) {
            last.text += chars;
        } else {
            new SimpleNode(Type.TEXT, null, chars.toString(), this);
        }
    }

    public String getStringValue() {
        if (kind != Type.ELEMENT && kind != Type.DOCUMENT) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        for (NodeInfo n : iterable(AxisInfo.DESCENDANT)) {
            if (n.getNodeKind() == Type.TEXT) {
                sb.append(n.getStringValue());
            }
        }
        return sb.toString();
    }

    public int compareOrder(NodeInfo other) {
        SimpleNode o = (SimpleNode) other;
        return o.root == root ? Integer.compare(order, o.order)
                : Integer.compare(System.identityHashCode(root), System.identityHashCode(o.root));
    }

    private List<NodeInfo> iterable(int axis) {
        List<NodeInfo> list = new ArrayList<>();
        if (axis == AxisInfo.SELF || axis == AxisInfo.DESCENDANT_OR_SELF) {
            list.add(this);
        }
        if (axis == AxisInfo.ATTRIBUTE) {
            list.addAll(attributes);
        } else if (axis == AxisInfo.CHILD) {
            list.addAll(children);
        } else if (axis == AxisInfo.PARENT && parent != null) {
            list.add(parent);
        } else if (axis == AxisInfo.DESCENDANT || axis == AxisInfo.DESCENDANT_OR_SELF) {
            for (SimpleNode c : children) {
                list.addAll(c.iterable(AxisInfo.DESCENDANT_OR_SELF));
            }
        } else if (axis != AxisInfo.SELF && axis != AxisInfo.PARENT) {
            throw new UnsupportedOperationException("axis " + axis + " on the simple tree");
        }
        return list;
    }

    public AxisIterator iterateAxis(int axis) {
        Iterator<NodeInfo> it = iterable(axis).iterator();
        return () -> it.hasNext() ? it.next() : null;
    }

    // writes this node as events; type annotations are kept
    public void copy(Receiver out, int copyOptions, Location loc) throws XPathException {
        switch (kind) {
            case Type.DOCUMENT:
                out.startDocument(0);
                copyChildren(out, copyOptions, loc);
                out.endDocument();
                break;
            case Type.ELEMENT:
                out.startElement(name, type == null ? Untyped.getInstance() : type, loc, 0);
                for (NamespaceBinding ns : namespaces) {
                    out.namespace(ns, 0);
                }
                for (SimpleNode a : attributes) {
                    a.copy(out, copyOptions, loc);
                }
                out.startContent();
                copyChildren(out, copyOptions, loc);
                out.endElement();
                break;
            case Type.ATTRIBUTE:
                out.attribute(name, type == null ? BuiltInAtomicType.UNTYPED_ATOMIC : (SimpleType) type, text, loc, 0);
                break;
            case Type.TEXT:
                out.characters(text, loc, 0);
                break;
            case Type.COMMENT:
                out.comment(text, loc, 0);
                break;
            default:
                out.processingInstruction(name.getLocalPart(), text, loc, 0);
        }
    }

    private void copyChildren(Receiver out, int copyOptions, Location loc) throws XPathException {
        for (SimpleNode c : children) {
            c.copy(out, copyOptions, loc);
        }
    }
}
