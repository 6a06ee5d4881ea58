// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

public class GlobalParameterSet {
    private final Map<StructuredQName, Sequence> params = new HashMap<>();

    public void put(StructuredQName name, Sequence value) { params.put(name, value); }
    public Sequence get(StructuredQName name) { return params.get(name); }

    public Sequence convertParameterValue(StructuredQName name, SequenceType requiredType, boolean convert, XPathContext context) throws XPathException {
        Sequence val = params.get(name);
        if (val != null && requiredType != null && !requiredType.matches(val, context.getConfiguration().getTypeHierarchy())) {
            throw new XPathException("Value of parameter $" + name.getDisplayName() + " does not match " + requiredType, "XPTY0004");
        }
        return val;
    }
}
