// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

import net.sf.saxon.om.StructuredQName;

public class QName {
    private final StructuredQName name;

    public QName(StructuredQName name) { this.name = name; }
    public StructuredQName getStructuredQName() { return name; }
    public String getPrefix() { return name.getPrefix(); }
    public String getNamespaceURI() { return name.getURI(); }
    public String getLocalName() { return name.getLocalPart(); }

    public String getClarkName() {
        String uri = name.getURI();
        return uri.isEmpty() ? name.getLocalPart() : "{" + uri + "}" + name.getLocalPart();
    }
}
