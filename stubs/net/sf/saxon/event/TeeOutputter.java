// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// copies every event to two receivers
public class TeeOutputter extends SequenceReceiver {
    private final Receiver one;
    private final Receiver two;

    public TeeOutputter(Receiver one, Receiver two) {
        super(one.getPipelineConfiguration());
        this.one = one;
        this.two = two;
    }

    public void setPipelineConfiguration(PipelineConfiguration pipe) {
        super.setPipelineConfiguration(pipe);
        one.setPipelineConfiguration(pipe);
        two.setPipelineConfiguration(pipe);
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
        one.setSystemId(systemId);
        two.setSystemId(systemId);
    }

    public void open() throws XPathException { one.open(); two.open(); }
    public void startDocument(int props) throws XPathException { one.startDocument(props); two.startDocument(props); }
    public void endDocument() throws XPathException { one.endDocument(); two.endDocument(); }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        one.startElement(name, type, loc, props);
        two.startElement(name, type, loc, props);
    }

    public void namespace(NamespaceBinding ns, int props) throws XPathException { one.namespace(ns, props); two.namespace(ns, props); }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        one.attribute(name, type, value, loc, props);
        two.attribute(name, type, value, loc, props);
    }

    public void startContent() throws XPathException { one.startContent(); two.startContent(); }
    public void endElement() throws XPathException { one.endElement(); two.endElement(); }

    public void characters(CharSequence chars, Location loc, int props) throws XPathException {
        one.characters(chars, loc, props);
        two.characters(chars, loc, props);
    }

    public void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException {
        one.processingInstruction(target, data, loc, props);
        two.processingInstruction(target, data, loc, props);
    }

    public void comment(CharSequence chars, Location loc, int props) throws XPathException {
        one.comment(chars, loc, props);
        two.comment(chars, loc, props);
    }

    public void close() throws XPathException { one.close(); two.close(); }
    public boolean usesTypeAnnotations() { return one.usesTypeAnnotations() || two.usesTypeAnnotations(); }
}
