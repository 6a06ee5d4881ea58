// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.Token;

public class OrExpression extends BooleanExpression {

    public OrExpression(Expression p0, Expression p1) { super(p0, Token.OR, p1); }
}
