// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.om.*;
import net.sf.saxon.type.*;

// Matches nodes of one kind with one expanded name.
public class NameTest extends NodeTest {
    private final int kind;
    private final String uri, local;

    public NameTest(int nodeKind, NodeName name, NamePool pool) {
        kind = nodeKind;
        uri = name.getURI();
        local = name.getLocalPart();
    }

    public boolean matches(int nodeKind, NodeName name, SchemaType annotation) {
        return nodeKind == kind && name != null && local.equals(name.getLocalPart()) && uri.equals(name.getURI());
    }

    public boolean matchesNode(NodeInfo node) {
        return node.getNodeKind() == kind && local.equals(node.getLocalPart()) && uri.equals(node.getURI());
    }

    public boolean matches(StructuredQName name) { return local.equals(name.getLocalPart()) && uri.equals(name.getURI()); }

    public UType getUType() { return UType.fromTypeCode(kind); }

    public boolean equals(Object o) {
        return o instanceof NameTest && ((NameTest) o).kind == kind && ((NameTest) o).uri.equals(uri) && ((NameTest) o).local.equals(local);
    }

    public int hashCode() { return kind ^ uri.hashCode() ^ local.hashCode(); }
}
