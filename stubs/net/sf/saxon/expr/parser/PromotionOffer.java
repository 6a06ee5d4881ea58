// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.expr.*;
import net.sf.saxon.trans.*;

public class PromotionOffer {
    public final Optimizer optimizer;
    public int action;
    public GlobalVariableManager globalVariableManager;
    public ExpressionVisitor visitor;
    public boolean accepted;

    public PromotionOffer(Optimizer optimizer) { this.optimizer = optimizer; }

    /**
     * Ignores action, unlike Saxon, whose accept branches on the action.
     */
    public Expression accept(Expression e) throws XPathException {
        boolean constant = e.getDependencies() == 0 && !(e instanceof Literal) && !(e instanceof VariableReference);
        return constant ? optimizer.extractGlobalVariables(e, visitor, this) : null;
    }
}
