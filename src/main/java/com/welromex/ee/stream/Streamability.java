/*
 * Rewrites two variable-binding expressions into focus-based forms: a for-expression becomes a
 * mapping ForEach, and a some-quantifier becomes exists() over a filter. Both copy the sequence
 * and the body. rebind then replaces every reference to the range variable in the copied body with
 * the context item. A rewrite returns null when it cannot be done: the body depends on the focus,
 * a reference sits where the focus differs, or the filter would be positional.
 */
package com.welromex.ee.stream;

import net.sf.saxon.expr.Assignation;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.QuantifiedExpression;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.functions.SystemFunction;

public class Streamability {

    // for $x in E return F  ==>  E ! F{$x := .}
    public static Expression rewriteForExpressionAsMappingExpression(ForExpression expr) {
        ForEach map = new ForEach(expr.getSequence().copy(new RebindingMap()), expr.getAction().copy(new RebindingMap()));
        return rebind(expr, map, map.getActionExpression()) ? map : null;
    }

    // some $x in E satisfies P  ==>  exists(E[P{$x := .}])
    public static Expression rewriteQuantifiedExpressionAsFilterExpression(QuantifiedExpression expr) {
        // Only some is rewritten; every always returns null.
        if (expr.isEvery()) {
            return null;
        }
        FilterExpression filter = new FilterExpression(expr.getSequence().copy(new RebindingMap()), expr.getAction().copy(new RebindingMap()));
        // A positional predicate, e.g. one yielding a number, would select by position instead of
        // testing truth, so the rewrite is refused.
        if (!rebind(expr, filter, filter.getFilter()) || filter.isPositional(expr.getConfiguration().getTypeHierarchy())) {
            return null;
        }
        return SystemFunction.makeCall("exists", expr.getRetainedStaticContext(), filter);
    }

    // the body becomes the second operand of the new expression: it must not use the focus, and the range
    // variable becomes the context item where the focus is still that of the body
    private static boolean rebind(Assignation var, Expression parent, Expression body) {
        // Any use of the focus inside the body would change meaning once the context item stands
        // for the range variable, so it refuses the rewrite.
        if ((body.getDependencies() & StaticProperty.DEPENDS_ON_FOCUS) != 0) {
            return false;
        }
        // The copied body is found among the new expression's operands by identity, and
        // replacement starts from that operand with the focus still the same.
        for (Operand o : parent.operands()) {
            if (o.getChildExpression() == body) {
                return replace(var, o, true);
            }
        }
        return false;
    }

    private static boolean replace(Assignation var, Operand o, boolean sameFocus) {
        Expression e = o.getChildExpression();
        // A reference to this variable becomes the context item. That is only correct where the
        // focus is still the body's own; if it sits below a step or predicate, sameFocus is false
        // and the rewrite fails.
        if (e instanceof LocalVariableReference && ((LocalVariableReference) e).getBinding() == var) {
            o.setChildExpression(new ContextItemExpression());
            return sameFocus;
        }
        for (Operand c : e.operands()) {
            // sameFocus becomes false once any operand on the path changes the focus and stays
            // false below it; the first failure stops the walk.
            if (!replace(var, c, sameFocus && c.getOperandRole().hasSameFocus())) {
                return false;
            }
        }
        return true;
    }
}
