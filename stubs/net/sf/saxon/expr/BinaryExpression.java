// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Arrays;

public abstract class BinaryExpression extends Expression {
    private final Operand lhs, rhs;
    protected final int operator;

    protected BinaryExpression(Expression p0, int operator, Expression p1) {
        this.operator = operator;
        lhs = new Operand(this, p0, getOperandRole(0));
        rhs = new Operand(this, p1, getOperandRole(1));
    }

    protected OperandRole getOperandRole(int arg) { return OperandRole.ABSORB; }
    public Iterable<Operand> operands() { return Arrays.asList(lhs, rhs); }
    public Operand getLhs() { return lhs; }
    public Operand getRhs() { return rhs; }
    public Expression getLhsExpression() { return lhs.getChildExpression(); }
    public Expression getRhsExpression() { return rhs.getChildExpression(); }
    public void setLhsExpression(Expression e) { lhs.setChildExpression(e); }
    public void setRhsExpression(Expression e) { rhs.setChildExpression(e); }
    public int getOperator() { return operator; }
    protected Object equalityKey() { return operator; }
}
