// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GlobalVariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.value.SequenceType;

public class GlobalVariable extends Actor implements Binding {
    private StructuredQName variableQName;
    private SequenceType requiredType;
    private boolean indexed;

    public Expression getSelectExpression() { return body; }
    public void setSelectExpression(Expression select) { body = select; }
    public StructuredQName getVariableQName() { return variableQName; }
    public void setVariableQName(StructuredQName name) { variableQName = name; }
    public SequenceType getRequiredType() { return requiredType; }
    public void setRequiredType(SequenceType t) { requiredType = t; }
    public boolean isIndexedVariable() { return indexed; }
    public void setIndexedVariable() { indexed = true; }
    public boolean isAssignable() { return false; }
    /**
     * The slot manager is ignored here, while Saxon keeps it to size the stack frame for the
     * variable's own local variables.
     */
    public void setContainsLocals(SlotManager map) { }
    public void registerReference(GlobalVariableReference ref) { }

    public void init(Expression select, StructuredQName name) {
        body = select;
        variableQName = name;
    }

    public void typeCheck(ExpressionVisitor visitor) throws XPathException {
        if (body != null) {
            body = body.typeCheck(visitor, new ContextItemStaticInfo(AnyItemType.getInstance(), true));
        }
    }

    /**
     * There is no circularity check here, so a variable whose select refers back to itself
     * recurses until the stack overflows; Saxon reports XTDE0640 instead.
     */
    public Sequence evaluateVariable(XPathContext context) throws XPathException {
        var controller = context.getController();
        if (controller == null) {
            return evaluateSelect(context);
        }
        Bindery bindery = controller.getBindery(getPackageData());
        Sequence v = bindery.getGlobalVariableValue(this);
        if (v == null) {
            bindery.setGlobalVariable(this, v = evaluateSelect(context));
        }
        return v;
    }

    protected Sequence evaluateSelect(XPathContext context) throws XPathException {
        return context.getConfiguration().makeSequenceExtent(body, indexed ? 10000 : 1, context.newCleanContext());
    }
}
