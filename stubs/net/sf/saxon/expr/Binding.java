// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;

public interface Binding {
    SequenceType getRequiredType();


    Sequence evaluateVariable(XPathContext context) throws XPathException;
}
