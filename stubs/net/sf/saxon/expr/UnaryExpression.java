// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Collections;

abstract class UnaryExpression extends Expression {
    private final Operand base;

    UnaryExpression(Expression base, OperandRole role) { this.base = new Operand(this, base, role); }

    public Iterable<Operand> operands() { return Collections.singletonList(base); }
    public Expression getBaseExpression() { return base.getChildExpression(); }
    protected int computeCardinality() { return getBaseExpression().getCardinality(); }
}
