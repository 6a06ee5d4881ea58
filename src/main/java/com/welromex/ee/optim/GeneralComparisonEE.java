/*
 * Marks a general comparison as already processed by the optimizer, and copy keeps that mark.
 */
package com.welromex.ee.optim;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.parser.RebindingMap;

// A general comparison that the optimizer has already processed: it evaluates exactly like its
// base class, and its class tells the optimizer not to rewrite it again.
public class GeneralComparisonEE extends GeneralComparison {

    public GeneralComparisonEE(Expression lhs, int operator, Expression rhs) {
        super(lhs, operator, rhs);
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        GeneralComparisonEE g = new GeneralComparisonEE(getLhsExpression().copy(rebindings), getOperator(), getRhsExpression().copy(rebindings));
        // The new node is built from operands copied under the same rebindings, then receives
        // whatever copyStateTo transfers; building this subclass rather than GeneralComparison is
        // what keeps the mark on the copy.
        copyStateTo(g);
        return g;
    }
}
