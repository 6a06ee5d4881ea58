// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.om.*;
import net.sf.saxon.type.*;

/**
 * Abstract in Saxon; concrete in this stub, matching every node kind.
 */
public class NodeTest implements ItemType {
    public boolean matches(int nodeKind, NodeName name, SchemaType annotation) { return getUType().subsumes(UType.fromTypeCode(nodeKind)); }
    public boolean matchesNode(NodeInfo node) { return matches(node.getNodeKind(), null, null); }
    public boolean matches(StructuredQName name) { return true; }
    public UType getUType() { return UType.ANY_NODE; }
    public boolean isPlainType() { return false; }
    public ItemType getPrimitiveItemType() { return this; }
    public ItemType getAtomizedItemType() { return BuiltInAtomicType.ANY_ATOMIC; }
}
