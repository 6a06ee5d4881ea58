// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.UntypedAtomicValue;

public class GlobalParameterSet {
    private final Map<StructuredQName, Sequence> params = new HashMap<>();

    public void put(StructuredQName name, Sequence value) { params.put(name, value); }
    public Sequence get(StructuredQName name) { return params.get(name); }

    public Sequence convertParameterValue(StructuredQName name, SequenceType requiredType, boolean convert, XPathContext context) throws XPathException {
        Sequence val = params.get(name);
        // with convert, an untypedAtomic value is cast to the required atomic type
        if (convert && val instanceof UntypedAtomicValue u && requiredType != null
                && requiredType.getPrimaryType() instanceof BuiltInAtomicType t) {
            ConversionResult c = t.getStringConverter(null).convertString(u.getStringValue());
            if (c instanceof ValidationFailure f) {
                throw f.makeException();
            }
            val = (Sequence) c;
        }
        if (val != null && requiredType != null && !requiredType.matches(val, context.getConfiguration().getTypeHierarchy())) {
            throw new XPathException("Value of parameter $" + name.getDisplayName() + " does not match " + requiredType, "XPTY0004");
        }
        return val;
    }
}
