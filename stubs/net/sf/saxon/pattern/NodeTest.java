// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.om.*;
import net.sf.saxon.type.*;

// The test node(): matches every node; subclasses narrow it.
public class NodeTest implements ItemType {
    public boolean matches(int nodeKind, NodeName name, SchemaType annotation) { return true; }

    public boolean matchesNode(NodeInfo node) { return true; }

    // as a test on component names (the wildcard * matches every name)
    public boolean matches(StructuredQName name) { return true; }

    public UType getUType() { return UType.ANY_NODE; }

    public boolean isPlainType() { return false; }

    public ItemType getPrimitiveItemType() { return this; }

    public ItemType getAtomizedItemType() { return BuiltInAtomicType.ANY_ATOMIC; }
}
