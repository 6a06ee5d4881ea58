// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.Objects;
import net.sf.saxon.om.StructuredQName;

public class SymbolicName {
    private final int kind;
    private final StructuredQName name;
    private final int arity;

    public SymbolicName(int kind, StructuredQName name) { this(kind, name, -1); }

    public SymbolicName(int kind, StructuredQName name, int arity) {
        this.kind = kind;
        this.name = name;
        this.arity = arity;
    }

    public int getComponentKind() { return kind; }
    public StructuredQName getComponentName() { return name; }
    public int getArity() { return arity; }

    public boolean equals(Object o) {
        return o instanceof SymbolicName && ((SymbolicName) o).kind == kind && ((SymbolicName) o).arity == arity
                && Objects.equals(((SymbolicName) o).name, name);
    }

    public int hashCode() { return kind ^ arity ^ Objects.hashCode(name); }
}
