// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.type.*;

public class NodeKindTest extends NodeTest {
    public static final NodeKindTest ELEMENT = new NodeKindTest(Type.ELEMENT), ATTRIBUTE = new NodeKindTest(Type.ATTRIBUTE),
            DOCUMENT = new NodeKindTest(Type.DOCUMENT);
    private final int kind;

    public NodeKindTest(int kind) { this.kind = kind; }
    public UType getUType() { return UType.fromTypeCode(kind); }
    public boolean equals(Object o) { return o instanceof NodeKindTest t && t.kind == kind; }
    public int hashCode() { return kind; }
}
