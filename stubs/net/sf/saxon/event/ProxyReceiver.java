// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.om.Item;

// passes every event on to nextReceiver
public class ProxyReceiver extends SequenceReceiver {
    protected Receiver nextReceiver;

    public ProxyReceiver(Receiver next) {
        super(next.getPipelineConfiguration());
        nextReceiver = next;
    }

    public void setUnderlyingReceiver(Receiver next) { nextReceiver = next; }

    public void setPipelineConfiguration(PipelineConfiguration pipe) {
        if (pipelineConfiguration != pipe) {
            pipelineConfiguration = pipe;
            nextReceiver.setPipelineConfiguration(pipe);
        }
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
        nextReceiver.setSystemId(systemId);
    }

    public void open() throws XPathException { nextReceiver.open(); }
    public void startDocument(int props) throws XPathException { nextReceiver.startDocument(props); }
    public void endDocument() throws XPathException { nextReceiver.endDocument(); }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        nextReceiver.startElement(name, type, loc, props);
    }

    public void namespace(NamespaceBinding ns, int props) throws XPathException { nextReceiver.namespace(ns, props); }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        nextReceiver.attribute(name, type, value, loc, props);
    }

    public void startContent() throws XPathException { nextReceiver.startContent(); }
    public void endElement() throws XPathException { nextReceiver.endElement(); }

    public void characters(CharSequence chars, Location loc, int props) throws XPathException {
        nextReceiver.characters(chars, loc, props);
    }

    public void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException {
        nextReceiver.processingInstruction(target, data, loc, props);
    }

    public void comment(CharSequence chars, Location loc, int props) throws XPathException {
        nextReceiver.comment(chars, loc, props);
    }

    public void close() throws XPathException { nextReceiver.close(); }
    public boolean usesTypeAnnotations() { return nextReceiver.usesTypeAnnotations(); }

    public void append(Item item, Location loc, int copyNamespaces) throws XPathException {
        if (nextReceiver instanceof SequenceReceiver) {
            ((SequenceReceiver) nextReceiver).append(item, loc, copyNamespaces);
        } else {
            super.append(item, loc, copyNamespaces);
        }
    }
}
