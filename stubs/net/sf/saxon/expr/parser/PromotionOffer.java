// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.expr.*;
import net.sf.saxon.trans.*;

public class PromotionOffer {
    public static final int EXTRACT_GLOBAL_VARIABLES = 14;
    public final Optimizer optimizer;
    public int action;
    public GlobalVariableManager globalVariableManager;
    public ExpressionVisitor visitor;
    public boolean accepted;

    public PromotionOffer(Optimizer optimizer) { this.optimizer = optimizer; }

    // the replacement for e, or null if the offer does not apply to e
    public Expression accept(Expression e) throws XPathException {
        return action == EXTRACT_GLOBAL_VARIABLES && e.getDependencies() == 0 && !(e instanceof Literal)
                && !(e instanceof VariableReference) ? optimizer.extractGlobalVariables(e, visitor, this) : null;
    }
}
