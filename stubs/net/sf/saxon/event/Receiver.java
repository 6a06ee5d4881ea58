// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

public interface Receiver {
    void setPipelineConfiguration(PipelineConfiguration pipe);
    PipelineConfiguration getPipelineConfiguration();
    void setSystemId(String systemId);
    String getSystemId();
    void open() throws XPathException;
    void startDocument(int props) throws XPathException;
    void endDocument() throws XPathException;
    void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException;
    void namespace(NamespaceBinding ns, int props) throws XPathException;
    void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException;
    void startContent() throws XPathException;
    void endElement() throws XPathException;
    void characters(CharSequence chars, Location loc, int props) throws XPathException;
    void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException;
    void comment(CharSequence chars, Location loc, int props) throws XPathException;
    void close() throws XPathException;
    boolean usesTypeAnnotations();
}
