// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;

public record SymbolicName(int kind, StructuredQName name, int arity) {
    public SymbolicName(int kind, StructuredQName name) { this(kind, name, -1); }

    public int getComponentKind() { return kind; }
    public StructuredQName getComponentName() { return name; }
    public int getArity() { return arity; }
}
