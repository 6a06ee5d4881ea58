// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import com.welromex.ee.stream.PostureAndSweep;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.expr.parser.RebindingMap;

public class GlobalVariableReference extends VariableReference {

    public GlobalVariableReference(GlobalVariable binding) { super(binding); }

    public void setPostureAndSweep(PostureAndSweep postureAndSweep) {}

    public int getIntrinsicDependencies() { return ((GlobalVariable) binding).isAssignable() ? StaticProperty.DEPENDS_ON_ASSIGNABLE_GLOBALS : 0; }

    public Expression copy(RebindingMap rebindings) {
        GlobalVariableReference r = copied(new GlobalVariableReference((GlobalVariable) binding));
        r.setStaticType(staticType, null, staticProperties);
        return r;
    }
}
