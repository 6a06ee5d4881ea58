// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;
import net.sf.saxon.expr.instruct.UserFunctionParameter;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceType;

public abstract class Assignation extends Expression implements Binding {
    private final Operand sequenceOp, actionOp;
    private int slotNumber = -1;
    private StructuredQName variableName;
    private SequenceType requiredType;

    protected Assignation(OperandRole sequenceRole) {
        sequenceOp = new Operand(this, null, sequenceRole);
        actionOp = new Operand(this, null, OperandRole.SAME_FOCUS_ACTION);
    }

    public Iterable<Operand> operands() { return Arrays.asList(sequenceOp, actionOp); }
    public Expression getSequence() { return sequenceOp.getChildExpression(); }
    public void setSequence(Expression sequence) { sequenceOp.setChildExpression(sequence); }
    public Expression getAction() { return actionOp.getChildExpression(); }
    public void setAction(Expression action) { actionOp.setChildExpression(action); }
    public SequenceType getRequiredType() { return requiredType; }
    public void setRequiredType(SequenceType requiredType) { this.requiredType = requiredType; }
    public StructuredQName getVariableQName() { return variableName; }
    public void setVariableQName(StructuredQName name) { variableName = name; }
    public void setSlotNumber(int slot) { slotNumber = slot; }
    public Sequence evaluateVariable(XPathContext context) { return context.evaluateLocalVariable(getLocalSlotNumber()); }
    public ItemType getItemType() { return getAction().getItemType(); }

    // references to variables bound within this expression are no dependency on its outside
    protected int computeDependencies() { return super.computeDependencies() & (bindsAll(this) ? ~StaticProperty.DEPENDS_ON_LOCAL_VARIABLES : ~0); }

    private boolean bindsAll(Expression e) {
        Expression b = e instanceof LocalVariableReference r ? (r.getBinding() instanceof Expression x ? x : null) : this;
        for (; b != null && b != this; b = b.getParentExpression());
        boolean all = b == this;
        for (Operand o : e.operands()) {
            all &= o.getChildExpression() == null || bindsAll(o.getChildExpression());
        }
        return all;
    }

    // a slot the compiler did not allocate is taken above every slot used in the tree
    public int getLocalSlotNumber() {
        // Saxon's Assignation returns the slot number the compiler stored. Here an unset slot,
        // still -1, is filled on the first call with one above the highest slot found in the whole
        // tree, so slots 0 and 2 in use give 3.
        if (slotNumber < 0) {
            Expression root = this;
            while (root.getParentExpression() != null) {
                root = root.getParentExpression();
            }
            slotNumber = maxSlot(root) + 1;
        }
        return slotNumber;
    }

    private static int maxSlot(Expression e) {
        int max = e instanceof Assignation a ? a.slotNumber : -1;
        // an accumulator's $value is in slot 0
        if (e instanceof LocalVariableReference r && !(r.getBinding() instanceof Assignation)) {
            max = r.getBinding() instanceof UserFunctionParameter p ? p.getLocalSlotNumber() : 0;
        }
        for (Operand o : e.operands()) {
            max = o.getChildExpression() == null ? max : Math.max(max, maxSlot(o.getChildExpression()));
        }
        return max;
    }

    protected <A extends Assignation> A copyTo(A a, RebindingMap rebindings) {
        a.setVariableQName(variableName);
        a.setRequiredType(requiredType);
        a.setSlotNumber(slotNumber);
        a.setSequence(getSequence().copy(rebindings));
        rebindings.put(this, a);
        a.setAction(getAction().copy(rebindings));
        return copied(a);
    }
}
