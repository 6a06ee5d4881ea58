// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class Closure implements Sequence {
    protected Expression expression;
    protected XPathContext savedXPathContext;

    public void setExpression(Expression expression) { this.expression = expression; }
    public void setSavedXPathContext(XPathContext context) { savedXPathContext = context; }
    public SequenceIterator iterate() throws XPathException { return expression.iterate(savedXPathContext); }
}
