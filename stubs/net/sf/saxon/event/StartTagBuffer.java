// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// holds a start tag with its namespaces and attributes until startContent, then passes it on
public class StartTagBuffer extends ProxyReceiver {
    public static class Attribute {
        public NodeName name;
        public SimpleType type;
        public String value;
        public Location loc;
        public int props;
    }

    protected NodeName elementName;
    protected SchemaType elementType;
    protected Location elementLocation;
    protected int elementProperties;
    protected final List<NamespaceBinding> namespaces = new ArrayList<>();
    protected final List<Attribute> attributes = new ArrayList<>();

    public StartTagBuffer(Receiver next) { super(next); }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) {
        elementName = name;
        elementType = type;
        elementLocation = loc;
        elementProperties = props;
        namespaces.clear();
        attributes.clear();
    }

    public void namespace(NamespaceBinding ns, int props) { namespaces.add(ns); }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {
        Attribute a = new Attribute();
        a.name = name;
        a.type = type;
        a.value = value.toString();
        a.loc = loc;
        a.props = props;
        attributes.add(a);
    }

    public String getAttributeValue(String uri, String local) {
        for (Attribute a : attributes) {
            if (a.name.getURI().equals(uri) && a.name.getLocalPart().equals(local)) {
                return a.value;
            }
        }
        return null;
    }

    public void startContent() throws XPathException {
        nextReceiver.startElement(elementName, elementType, elementLocation, elementProperties);
        for (NamespaceBinding ns : namespaces) {
            nextReceiver.namespace(ns, 0);
        }
        for (Attribute a : attributes) {
            nextReceiver.attribute(a.name, a.type, a.value, a.loc, a.props);
        }
        nextReceiver.startContent();
    }
}
