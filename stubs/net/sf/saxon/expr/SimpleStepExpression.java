// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;

public class SimpleStepExpression extends SlashExpression {

    public SimpleStepExpression(Expression start, Expression step) { super(start, step); }

    public SimpleStepExpression copy(RebindingMap rebindings) {
        return copied(new SimpleStepExpression(getSelectExpression().copy(rebindings), getActionExpression().copy(rebindings)));
    }
}
