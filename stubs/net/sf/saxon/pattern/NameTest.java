// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.om.*;
import net.sf.saxon.type.*;

public class NameTest extends NodeTest {
    private final int kind;
    private final String uri, local;

    /**
     * The pool argument is ignored in this stub; Saxon's NameTest uses it to get the fingerprint
     * it matches on.
     */
    public NameTest(int nodeKind, NodeName name, NamePool pool) {
        kind = nodeKind;
        uri = name.getURI();
        local = name.getLocalPart();
    }

    private boolean matches(String u, String l) { return local.equals(l) && uri.equals(u); }

    public boolean matches(int nodeKind, NodeName name, SchemaType annotation) {
        return nodeKind == kind && name != null && matches(name.getURI(), name.getLocalPart());
    }
    public boolean matchesNode(NodeInfo node) { return node.getNodeKind() == kind && matches(node.getURI(), node.getLocalPart()); }
    public boolean matches(StructuredQName name) { return matches(name.getURI(), name.getLocalPart()); }
    public UType getUType() { return UType.fromTypeCode(kind); }
    public boolean equals(Object o) { return o instanceof NameTest t && t.kind == kind && t.matches(uri, local); }
    public int hashCode() { return kind ^ uri.hashCode() ^ local.hashCode(); }
}
