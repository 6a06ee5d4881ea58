// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import com.welromex.ee.stream.PostureAndSweep;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.expr.parser.RebindingMap;

public class GlobalVariableReference extends VariableReference {
    private PostureAndSweep postureAndSweep;

    public GlobalVariableReference(GlobalVariable binding) { super(binding); }

    public PostureAndSweep getPostureAndSweep() { return postureAndSweep; }

    public void setPostureAndSweep(PostureAndSweep postureAndSweep) { this.postureAndSweep = postureAndSweep; }

    public int getIntrinsicDependencies() {
        return ((GlobalVariable) binding).isAssignable() ? StaticProperty.DEPENDS_ON_ASSIGNABLE_GLOBALS : 0;
    }

    public Expression copy(RebindingMap rebindings) {
        GlobalVariableReference r = copied(new GlobalVariableReference((GlobalVariable) binding));
        r.postureAndSweep = postureAndSweep;
        r.setStaticType(staticType, null, staticProperties);
        return r;
    }
}
