/*
 * A compiled query that adds getPathMap, derived from the query's body expression.
 */
package com.welromex.ee.optim;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.query.QueryModule;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.trans.XPathException;

// A compiled query that can also report which paths it follows, for document projection.
public class XQueryExpressionEE extends XQueryExpression {

    public XQueryExpressionEE(Expression exp, QueryModule mainModule, boolean streaming) throws XPathException {
        super(exp, mainModule, streaming);
    }

    /**
     * Each call builds a new PathMap over the compiled body; none is cached.
     */
    public PathMap getPathMap() {
        return new PathMap(getExpression());
    }
}
