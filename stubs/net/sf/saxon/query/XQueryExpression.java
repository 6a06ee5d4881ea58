// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.query;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trans.XPathException;

public class XQueryExpression {
    private final Expression expression;

    public XQueryExpression(Expression expression, QueryModule mainModule, boolean streaming) throws XPathException { this.expression = expression; }
    public Expression getExpression() { return expression; }
}
