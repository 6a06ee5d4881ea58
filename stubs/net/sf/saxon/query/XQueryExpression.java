// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.query;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.trans.XPathException;

public class XQueryExpression {
    protected final Expression expression;
    protected final QueryModule mainModule;
    protected final boolean streaming;

    public XQueryExpression(Expression expression, QueryModule mainModule, boolean streaming) throws XPathException {
        this.expression = expression;
        this.mainModule = mainModule;
        this.streaming = streaming;
    }

    public Expression getExpression() { return expression; }
    public QueryModule getMainModule() { return mainModule; }
}
