// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.sort.AtomicComparer;

public interface ComparisonExpression {
    Expression getLhsExpression();

    Expression getRhsExpression();

    AtomicComparer getAtomicComparer();

    int getSingletonOperator();

    boolean convertsUntypedToOther();
}
