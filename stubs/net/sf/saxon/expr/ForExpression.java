// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class ForExpression extends Assignation {

    public ForExpression() { super(OperandRole.INSPECT); }

    protected int computeCardinality() { return SlashExpression.multiply(getSequence().getCardinality(), getAction().getCardinality()); }
    public Expression copy(RebindingMap rebindings) { return copyTo(new ForExpression(), rebindings); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        int slot = getLocalSlotNumber();
        return new MappingIterator(getSequence().iterate(context), item -> {
            context.setLocalVariable(slot, item);
            return getAction().iterate(context);
        });
    }
}
