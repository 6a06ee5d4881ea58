// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.Type;

public class StyleElement implements NodeInfo, Location {
    public static final String XSLT = "http://www.w3.org/1999/XSL/Transform";
    /**
     * Only these five XSLT names get fingerprints and every other name gives -1, while Saxon
     * numbers every XSLT element name.
     */
    private static final Map<String, Integer> XSL_FINGERPRINTS = Map.of(
            "attribute-set", 136, "function", 158, "mode", 174, "template", 200, "variable", 206);
    private NodeName name;
    private StyleElement parent;
    private final List<StyleElement> children = new ArrayList<>();
    private final Map<String, String> attributes = new HashMap<>(), namespaces = new HashMap<>();
    private Compilation compilation;
    private String systemId;
    private int lineNumber;

    public static int getXSLFingerprint(String localName) { return XSL_FINGERPRINTS.getOrDefault(localName, -1); }

    public void initialise(NodeName name, StyleElement parent, Compilation compilation, String systemId, int lineNumber) {
        this.name = name;
        this.parent = parent;
        this.compilation = compilation;
        this.systemId = systemId;
        this.lineNumber = lineNumber;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public void setAttribute(String uri, String local, String value) { attributes.put("{" + uri + "}" + local, value); }
    public String getAttributeValue(String uri, String local) { return attributes.get("{" + uri + "}" + local); }
    public void declareNamespace(String prefix, String uri) { namespaces.put(prefix, uri); }

    public String getURIForPrefix(String prefix) {
        String uri = namespaces.get(prefix);
        return uri != null || parent == null ? uri : parent.getURIForPrefix(prefix);
    }

    public StructuredQName getObjectName() {
        String n = getAttributeValue("", "name");
        if (n == null) {
            return null;
        }
        n = n.trim();
        int c = n.indexOf(':');
        // An unbound prefix yields no namespace here, while Saxon reports a static error.
        String uri = c < 0 ? "" : getURIForPrefix(n.substring(0, c));
        return new StructuredQName(c < 0 ? "" : n.substring(0, c), uri == null ? "" : uri, n.substring(c + 1));
    }

    public int getFingerprint() { return XSLT.equals(getURI()) ? getXSLFingerprint(getLocalPart()) : -1; }
    public Compilation getCompilation() { return compilation; }
    public Configuration getConfiguration() { return compilation.getConfiguration(); }
    public StylesheetPackage getPackageData() { return (StylesheetPackage) compilation.getPackageData(); }
    public List<StyleElement> getChildElements() { return children; }

    public void compileError(String message, String errorCode) throws XPathException {
        XPathException err = new XPathException(message, errorCode);
        err.setLocator(this);
        throw err;
    }

    public int getNodeKind() { return Type.ELEMENT; }
    public String getLocalPart() { return name.getLocalPart(); }
    public String getURI() { return name.getURI(); }
    public NodeInfo getParent() { return parent; }

    public AxisIterator iterateAxis(int axis) {
        // Only the child axis works here, while Saxon's nodes support every axis.
        if (axis != AxisInfo.CHILD) {
            throw new UnsupportedOperationException("axis " + axis);
        }
        var it = children.iterator();
        return () -> it.hasNext() ? it.next() : null;
    }

    /**
     * compareOrder and copy both throw here, while Saxon's stylesheet nodes can be ordered and
     * copied.
     */
    public int compareOrder(NodeInfo other) { throw new UnsupportedOperationException("compareOrder"); }
    public void copy(Receiver out, int copyOptions, Location location) { throw new UnsupportedOperationException("copy"); }

    /**
     * The string value is always empty here, while Saxon concatenates the text of descendant
     * nodes.
     */
    public String getStringValue() { return ""; }
    public String getSystemId() { return systemId; }
    public int getLineNumber() { return lineNumber; }
    public int getColumnNumber() { return -1; }
    public String getPublicId() { return null; }
}
