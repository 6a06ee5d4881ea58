// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.Objects;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTest;

// kind -1: any kind; arity -1: any arity; a plain NodeTest matches every name
public class ComponentTest {
    private final int kind;
    private final NodeTest nameTest;
    private final int arity;

    public ComponentTest(int kind, NodeTest nameTest, int arity) {
        this.kind = kind;
        this.nameTest = nameTest;
        this.arity = arity;
    }

    public boolean isPartialWildcard() { return !(nameTest instanceof NameTest) && nameTest.getClass() != NodeTest.class; }

    public boolean matches(SymbolicName name) {
        return (kind == -1 || kind == name.getComponentKind()) && nameTest.matches(name.getComponentName())
                && (arity == -1 || arity == name.getArity());
    }

    public boolean equals(Object o) {
        return o instanceof ComponentTest && ((ComponentTest) o).kind == kind && ((ComponentTest) o).arity == arity
                && Objects.equals(((ComponentTest) o).nameTest, nameTest);
    }

    public int hashCode() { return kind ^ arity ^ Objects.hashCode(nameTest); }
}
