/*
 * Models xsl:fork as a Block whose operands are the prongs, so evaluation comes from Block and
 * only copying is added.
 */
package com.welromex.xslt3.instruct;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.parser.RebindingMap;

// xsl:fork: the prongs are evaluated in turn and their results concatenated.
public class Fork extends Block {

    public Fork(Expression[] prongs) {
        super(prongs);
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        // Each prong is copied in operand order with one shared rebindings map. The result is
        // built as a new Fork so the copy keeps its class, and it takes this instruction's
        // location.
        List<Expression> c = new ArrayList<>();
        for (Operand o : operands()) {
            c.add(o.getChildExpression().copy(rebindings));
        }
        Fork f = new Fork(c.toArray(new Expression[0]));
        f.setLocation(getLocation());
        return f;
    }
}
