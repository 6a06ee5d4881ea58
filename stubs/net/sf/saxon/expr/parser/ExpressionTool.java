// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.sort.DocumentSorter;
import net.sf.saxon.trans.*;

public final class ExpressionTool {
    /**
     * Copies only the location, and calls methods on both arguments without checking for null;
     * Saxon skips null arguments and also copies the retained static context.
     */
    public static void copyLocationInfo(Expression from, Expression to) { to.setLocation(from.getLocation()); }

    public static Expression makePathExpression(Expression start, Expression step, boolean sortAndDeduplicate) {
        Expression path = new SlashExpression(start, step);
        return sortAndDeduplicate ? new DocumentSorter(path) : path;
    }

    private static List<Expression> all(Expression exp) {
        List<Expression> list = new ArrayList<>(List.of(exp));
        for (Operand o : exp.operands()) {
            list.addAll(all(o.getChildExpression()));
        }
        return list;
    }

    public static boolean isLoopingSubexpression(Expression child, Expression ancestor) {
        for (Expression p; (p = child.getParentExpression()) != null && p != ancestor; child = p) {
            for (Operand o : p.operands()) {
                if (o.getChildExpression() == child && (!o.getOperandRole().hasSameFocus()
                        || p instanceof Assignation a && !(p instanceof LetExpression) && child == a.getAction())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int allocateSlots(Expression exp, int nextFree, SlotManager frame) {
        for (Expression e : all(exp)) {
            if (e instanceof Assignation a) {
                a.setSlotNumber(nextFree++);
                frame.allocateSlotNumber(a.getVariableQName());
            }
        }
        return nextFree;
    }

    public static boolean dependsOnFocus(Expression exp) { return (exp.getDependencies() & StaticProperty.DEPENDS_ON_FOCUS) != 0; }

    public static void gatherCalledFunctions(Expression exp, List<UserFunction> list) {
        for (Expression e : all(exp)) {
            if (e instanceof UserFunctionCall c && !list.contains(c.getFunction())) {
                list.add(c.getFunction());
                if (c.getFunction().getBody() != null) {
                    gatherCalledFunctions(c.getFunction().getBody(), list);
                }
            }
        }
    }

    public static boolean changesXsltContext(Expression exp) {
        return (exp.getDependencies() & (StaticProperty.DEPENDS_ON_CURRENT_ITEM
                | StaticProperty.DEPENDS_ON_CURRENT_GROUP | StaticProperty.DEPENDS_ON_REGEX_GROUP)) != 0;
    }

    public static int expressionSize(Expression exp) { return all(exp).size(); }

    public static void rebindVariableReferences(Expression exp, Binding oldBinding, Binding newBinding) {
        for (Expression e : all(exp)) {
            if (e instanceof VariableReference r && r.getBinding() == oldBinding) {
                r.setBinding(newBinding);
            }
        }
    }

    public static Expression optimizeComponentBody(Expression body, GlobalVariableManager globals,
            ExpressionVisitor visitor, ContextItemStaticInfo cisi, boolean extractGlobals) throws XPathException {
        body = body.optimize(visitor, cisi);
        Expression e = extractGlobals && globals != null
                ? body.getConfiguration().obtainOptimizer().promoteExpressionsToGlobal(body, globals, visitor) : null;
        return e == null ? body : e;
    }

    public static boolean containsSubexpression(Expression exp, Class<? extends Expression> type) {
        return all(exp).stream().anyMatch(type::isInstance);
    }
}
