package com.welromex.ee.optim;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.parser.RebindingMap;

// xsl:for-each whose items may be processed on several threads (threads = the number of
// threads requested). The result and its order are those of ForEach; the items are
// currently processed one after another by the inherited evaluation.
public class MultithreadedForEach extends ForEach {

    public MultithreadedForEach(Expression select, Expression action, boolean containsTailCall, Expression threads) {
        super(select, action, containsTailCall, threads);
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        Expression t = getNumberOfThreadsExpression();
        Expression f = new MultithreadedForEach(getSelectExpression().copy(rebindings), getActionExpression().copy(rebindings),
                false, t == null ? null : t.copy(rebindings));
        f.setLocation(getLocation());
        return f;
    }
}
