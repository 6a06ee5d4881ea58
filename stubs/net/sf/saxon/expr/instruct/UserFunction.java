// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.StructuredQName;

public class UserFunction extends Actor {
    public enum Determinism { DETERMINISTIC, PROACTIVE, ELIDABLE }

    private StructuredQName functionName;
    private UserFunctionParameter[] parameterDefinitions = new UserFunctionParameter[0];
    private Boolean inlineable;
    private boolean memoFunction;
    private Determinism determinism = Determinism.PROACTIVE;

    public StructuredQName getFunctionName() { return functionName; }
    public void setFunctionName(StructuredQName name) { functionName = name; }
    public UserFunctionParameter[] getParameterDefinitions() { return parameterDefinitions; }
    public void setParameterDefinitions(UserFunctionParameter[] p) { parameterDefinitions = p; }
    public Boolean isInlineable() { return inlineable; }
    public void setInlineable(boolean b) { inlineable = b; }
    public boolean isMemoFunction() { return memoFunction; }
    public void setMemoFunction(boolean b) { memoFunction = b; }
    public Determinism getDeterminism() { return determinism; }
    public void setDeterminism(Determinism d) { determinism = d; }
    public RetainedStaticContext getRetainedStaticContext() { return body == null ? null : body.getRetainedStaticContext(); }
}
