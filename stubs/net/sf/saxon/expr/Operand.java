// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.trans.XPathException;

public class Operand {
    private final Expression parent;
    private final OperandRole role;
    private Expression child;

    public Operand(Expression parent, Expression child, OperandRole role) {
        this.parent = parent;
        this.role = role;
        setChildExpression(child);
    }

    public Expression getChildExpression() { return child; }
    public OperandRole getOperandRole() { return role; }

    /**
     * Only records the child and sets its parent; Saxon's Operand also resets the parent's cached
     * static properties.
     */
    public void setChildExpression(Expression child) {
        this.child = child;
        if (child != null) {
            child.setParentExpression(parent);
        }
    }

    public void typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        setChildExpression(child.typeCheck(visitor, contextInfo));
    }
}
