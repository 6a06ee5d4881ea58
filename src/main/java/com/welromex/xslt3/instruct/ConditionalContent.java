/*
 * Wraps one child expression and otherwise defers to it: item type, cardinality, pull iteration
 * and push processing all come straight from the child. Copying rebuilds the same concrete
 * subclass around a copy of the child through make, so a subclass only has to supply make.
 */
package com.welromex.xslt3.instruct;

import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

// xsl:on-empty / xsl:on-non-empty: the containing sequence constructor decides whether the
// content is evaluated; when it is, the value is that of the content.
public abstract class ConditionalContent extends Expression {

    private final Operand base;

    ConditionalContent(Expression base) {
        // The child is evaluated with the same focus as this expression.
        this.base = new Operand(this, base, OperandRole.SAME_FOCUS_ACTION);
    }

    /**
     * Each subclass returns a new instance of its own kind around the given child, which lets copy
     * preserve the subclass.
     */
    abstract ConditionalContent make(Expression base);

    @Override
    public Iterable<Operand> operands() {
        return List.of(base);
    }

    @Override
    public ItemType getItemType() {
        return base.getChildExpression().getItemType();
    }

    @Override
    protected int computeCardinality() {
        return base.getChildExpression().getCardinality();
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        Expression e = make(base.getChildExpression().copy(rebindings));
        // Carries the location over, so errors raised by the copy still point at the same
        // instruction.
        e.setLocation(getLocation());
        return e;
    }

    @Override
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return base.getChildExpression().iterate(context);
    }

    @Override
    public void process(XPathContext context) throws XPathException {
        base.getChildExpression().process(context);
    }
}
