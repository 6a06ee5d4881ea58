// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTest;

public record ComponentTest(int kind, NodeTest nameTest, int arity) {
    public boolean isPartialWildcard() { return !(nameTest instanceof NameTest) && nameTest.getClass() != NodeTest.class; }

    public boolean matches(SymbolicName name) {
        return (kind == -1 || kind == name.getComponentKind()) && nameTest.matches(name.getComponentName())
                && (arity == -1 || arity == name.getArity());
    }
}
