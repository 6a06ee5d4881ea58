// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.expr.*;

public class ExpressionVisitor {
    private final StaticContext staticContext;

    public ExpressionVisitor(StaticContext staticContext) { this.staticContext = staticContext; }

    public StaticContext getStaticContext() { return staticContext; }

    public XPathContext makeDynamicContext() {
        return new XPathContextMajor(staticContext.makeRetainedStaticContext().getConfiguration());
    }
}
