// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

public class GlobalParam extends GlobalVariable {
    protected Sequence evaluateSelect(XPathContext context) throws XPathException {
        if (getSelectExpression() == null) {
            throw new XPathException("No value supplied for required parameter $" + getVariableQName().getDisplayName(), "XTDE0050");
        }
        return super.evaluateSelect(context);
    }
}
