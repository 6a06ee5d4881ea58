// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;

public class LocalVariableReference extends VariableReference {

    public LocalVariableReference(Binding binding) { super(binding); }

    public int getIntrinsicDependencies() { return StaticProperty.DEPENDS_ON_LOCAL_VARIABLES; }

    public Expression copy(RebindingMap rebindings) {
        Binding b = rebindings.get(binding);
        return copied(new LocalVariableReference(b == null ? binding : b));
    }
}
