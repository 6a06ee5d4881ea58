// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.*;

public class IntegratedFunctionLibrary {
    public static Expression makeFunctionCall(SystemFunction function, Expression[] args) { return new SystemFunctionCall(function, args); }
}
