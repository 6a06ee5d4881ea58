// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

public class UserFunctionParameter implements Binding {
    private StructuredQName variableQName;
    private SequenceType requiredType;
    private int slot;

    public StructuredQName getVariableQName() { return variableQName; }
    public SequenceType getRequiredType() { return requiredType; }
    public int getLocalSlotNumber() { return slot; }
    /**
     * The flag is dropped here, while Saxon's parameter keeps it.
     */
    public void setIndexedVariable(boolean b) { }
    public Sequence evaluateVariable(XPathContext context) { return context.evaluateLocalVariable(slot); }
}
