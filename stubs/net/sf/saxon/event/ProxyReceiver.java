// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

public class ProxyReceiver extends SequenceReceiver {
    protected Receiver nextReceiver;

    protected interface Event {
        void send(Receiver r) throws XPathException;
    }

    public ProxyReceiver(Receiver next) {
        super(next.getPipelineConfiguration());
        nextReceiver = next;
    }

    // every event passes through here
    protected void forward(Event e) throws XPathException { e.send(nextReceiver); }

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

    public void open() throws XPathException { forward(Receiver::open); }
    public void startDocument(int props) throws XPathException { forward(r -> r.startDocument(props)); }
    public void endDocument() throws XPathException { forward(Receiver::endDocument); }
    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException { forward(r -> r.startElement(name, type, loc, props)); }
    public void namespace(NamespaceBinding ns, int props) throws XPathException { forward(r -> r.namespace(ns, props)); }
    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException { forward(r -> r.attribute(name, type, value, loc, props)); }
    public void startContent() throws XPathException { forward(Receiver::startContent); }
    public void endElement() throws XPathException { forward(Receiver::endElement); }
    public void characters(CharSequence chars, Location loc, int props) throws XPathException { forward(r -> r.characters(chars, loc, props)); }
    public void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException { forward(r -> r.processingInstruction(target, data, loc, props)); }
    public void comment(CharSequence chars, Location loc, int props) throws XPathException { forward(r -> r.comment(chars, loc, props)); }
    public void close() throws XPathException { forward(Receiver::close); }
    public void setUnparsedEntity(String name, String systemId, String publicId) throws XPathException { forward(r -> r.setUnparsedEntity(name, systemId, publicId)); }
    public boolean usesTypeAnnotations() { return nextReceiver.usesTypeAnnotations(); }
}
