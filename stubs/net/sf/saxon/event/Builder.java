// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * This Builder is concrete and builds a SimpleNode tree itself, whereas Saxon's Builder is
 * abstract and leaves tree building to its subclasses.
 */
public class Builder extends SequenceReceiver {
    private SimpleNode root;
    private SimpleNode current;
    private int nestedDocuments;

    public Builder(PipelineConfiguration pipe) { super(pipe); }
    public NodeInfo getCurrentRoot() { return root; }

    private SimpleNode make(int kind, NodeName name, String text) {
        SimpleNode n = new SimpleNode(kind, name, text, current);
        if (current == null) {
            root = n;
        }
        return n;
    }

    // a document node copied into content adds only its children
    public void startDocument(int props) {
        if (current == null) {
            current = make(Type.DOCUMENT, null, null);
        } else {
            nestedDocuments++;
        }
    }

    public void endDocument() {
        if (nestedDocuments > 0) {
            nestedDocuments--;
        } else {
            current = (SimpleNode) current.getParent();
        }
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) {
        current = make(Type.ELEMENT, name, null);
        current.setSchemaType(type);
    }

    public void namespace(NamespaceBinding ns, int props) { current.addNamespace(ns); }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {
        make(Type.ATTRIBUTE, name, value.toString()).setSchemaType(type);
    }

    public void endElement() { current = (SimpleNode) current.getParent(); }

    public void characters(CharSequence chars, Location loc, int props) {
        if (chars.length() > 0) {
            current.addText(chars);
        }
    }

    public void processingInstruction(String target, CharSequence data, Location loc, int props) {
        make(Type.PROCESSING_INSTRUCTION, new NoNamespaceName(target), data.toString());
    }

    public void comment(CharSequence chars, Location loc, int props) { make(Type.COMMENT, null, chars.toString()); }
}
