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
    private static final Map<String, Integer> XSL_FINGERPRINTS = Map.of(
            "attribute-set", 136, "function", 158, "mode", 174, "template", 200, "variable", 206);
    private NodeName name;
    private int fingerprint;
    private StyleElement parent;
    private final List<StyleElement> children = new ArrayList<>();
    private final Map<String, String> attributes = new HashMap<>(), namespaces = new HashMap<>();
    private Compilation compilation;
    private String systemId;
    private int lineNumber;

    // the fingerprint of an XSLT element by local name (-1 if not a named declaration)
    public static int getXSLFingerprint(String localName) { return XSL_FINGERPRINTS.getOrDefault(localName, -1); }

    public void initialise(NodeName name, StyleElement parent, Compilation compilation, String systemId, int lineNumber) {
        this.name = name;
        this.parent = parent;
        this.compilation = compilation;
        this.systemId = systemId;
        this.lineNumber = lineNumber;
        fingerprint = XSLT.equals(name.getURI()) ? getXSLFingerprint(name.getLocalPart())
                : getConfiguration().getNamePool().allocateFingerprint(name.getURI(), name.getLocalPart());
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

    // the value of the name attribute (a lexical QName or an EQName), or null
    public StructuredQName getObjectName() {
        String n = getAttributeValue("", "name");
        if (n == null) {
            return null;
        }
        n = n.trim();
        if (n.startsWith("Q{")) {
            return new StructuredQName("", n.substring(2, n.indexOf('}')), n.substring(n.indexOf('}') + 1));
        }
        int c = n.indexOf(':');
        String uri = c < 0 ? "" : getURIForPrefix(n.substring(0, c));
        return new StructuredQName(c < 0 ? "" : n.substring(0, c), uri == null ? "" : uri, n.substring(c + 1));
    }

    public int getFingerprint() { return fingerprint; }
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

    public int compareOrder(NodeInfo other) {
        List<Integer> a = path(), b = ((StyleElement) other).path();
        for (int i = 0; i < a.size() && i < b.size(); i++) {
            if (!a.get(i).equals(b.get(i))) {
                return a.get(i) - b.get(i);
            }
        }
        return a.size() - b.size();
    }

    private List<Integer> path() {
        List<Integer> p = parent == null ? new ArrayList<>() : parent.path();
        if (parent != null) {
            p.add(parent.children.indexOf(this));
        }
        return p;
    }

    public AxisIterator iterateAxis(int axis) {
        if (axis != AxisInfo.CHILD && axis != AxisInfo.PARENT) {
            throw new UnsupportedOperationException("axis " + axis + " on a stylesheet element");
        }
        var it = (axis == AxisInfo.CHILD ? children : parent == null ? List.<StyleElement>of() : List.of(parent)).iterator();
        return () -> it.hasNext() ? it.next() : null;
    }

    public void copy(Receiver out, int copyOptions, Location location) {
        throw new UnsupportedOperationException("copying a stylesheet element");
    }

    public String getStringValue() { return ""; } // text in declarations is not kept
    public String getSystemId() { return systemId; }
    public int getLineNumber() { return lineNumber; }
    public int getColumnNumber() { return -1; }
    public String getPublicId() { return null; }
}
