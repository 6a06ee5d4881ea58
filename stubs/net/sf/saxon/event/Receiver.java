// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// an event a receiver does not implement is ignored
public interface Receiver {
    void setPipelineConfiguration(PipelineConfiguration pipe);
    PipelineConfiguration getPipelineConfiguration();
    void setSystemId(String systemId);
    boolean usesTypeAnnotations();
    /**
     * In this stub every event method has an empty default body, so a receiver may leave any of
     * them out. In Saxon's Receiver these methods are abstract, so every receiver must implement
     * them.
     */
    default void open() throws XPathException { }
    default void startDocument(int props) throws XPathException { }
    default void endDocument() throws XPathException { }
    default void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException { }
    default void namespace(NamespaceBinding ns, int props) throws XPathException { }
    default void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException { }
    default void startContent() throws XPathException { }
    default void endElement() throws XPathException { }
    default void characters(CharSequence chars, Location loc, int props) throws XPathException { }
    default void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException { }
    default void comment(CharSequence chars, Location loc, int props) throws XPathException { }
    default void close() throws XPathException { }
    default void setUnparsedEntity(String name, String systemId, String publicId) throws XPathException { }
}
