// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// discards every event
public class Sink extends SequenceReceiver {
    public Sink(PipelineConfiguration pipe) { super(pipe); }
    public void open() {}
    public void startDocument(int props) {}
    public void endDocument() {}
    public void startElement(NodeName name, SchemaType type, Location loc, int props) {}
    public void namespace(NamespaceBinding ns, int props) {}
    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {}
    public void startContent() {}
    public void endElement() {}
    public void characters(CharSequence chars, Location loc, int props) {}
    public void processingInstruction(String target, CharSequence data, Location loc, int props) {}
    public void comment(CharSequence chars, Location loc, int props) {}
    public void close() {}
}
