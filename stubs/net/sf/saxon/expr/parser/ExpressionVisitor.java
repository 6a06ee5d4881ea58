// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.expr.*;

public record ExpressionVisitor(StaticContext staticContext) {
    public StaticContext getStaticContext() { return staticContext; }

    public XPathContext makeDynamicContext() { return new XPathContextMajor(staticContext.makeRetainedStaticContext().getConfiguration()); }
}
