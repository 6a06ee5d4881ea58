// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

public class LetExpression extends Assignation {
    private boolean indexedVariable;

    public LetExpression() { super(OperandRole.NAVIGATE); }

    public boolean isIndexedVariable() { return indexedVariable; }
    public void setIndexedVariable() { indexedVariable = true; }
    protected int computeCardinality() { return getAction().getCardinality(); }
    protected int computeSpecialProperties() { return getAction().getSpecialProperties(); }
    public SequenceIterator iterate(XPathContext context) throws XPathException { return getAction().iterate(bind(context)); }
    public void process(XPathContext context) throws XPathException { getAction().process(bind(context)); }

    private XPathContext bind(XPathContext context) throws XPathException {
        // Evaluates the whole bound sequence into the slot before running the action; Saxon can
        // also bind let variables lazily.
        context.setLocalVariable(getLocalSlotNumber(), indexedVariable
                ? context.getConfiguration().makeSequenceExtent(getSequence(), 10000, context)
                : SequenceExtent.makeSequenceExtent(getSequence().iterate(context)));
        return context;
    }

    public Expression copy(RebindingMap rebindings) {
        LetExpression let = copyTo(new LetExpression(), rebindings);
        let.indexedVariable = indexedVariable;
        return let;
    }
}
