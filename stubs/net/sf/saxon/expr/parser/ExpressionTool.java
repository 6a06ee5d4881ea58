// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.List;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.sort.DocumentSorter;
import net.sf.saxon.trans.*;

public final class ExpressionTool {
    public static void copyLocationInfo(Expression from, Expression to) {
        to.setLocation(from.getLocation());
    }

    public static Expression makePathExpression(Expression start, Expression step, boolean sortAndDeduplicate) {
        Expression path = new SlashExpression(start, step);
        return sortAndDeduplicate ? new DocumentSorter(path) : path;
    }

    // true if child is evaluated once per item of a focus or range variable somewhere below ancestor
    public static boolean isLoopingSubexpression(Expression child, Expression ancestor) {
        for (Expression p; (p = child.getParentExpression()) != null && p != ancestor; child = p) {
            for (Operand o : p.operands()) {
                if (o.getChildExpression() == child && (!o.getOperandRole().hasSameFocus()
                        || p instanceof Assignation && !(p instanceof LetExpression) && child == ((Assignation) p).getAction())) {
                    return true;
                }
            }
        }
        return false;
    }

    // numbers the range variables declared in exp from nextFree upwards; returns the next free slot
    public static int allocateSlots(Expression exp, int nextFree, SlotManager frame) {
        if (exp instanceof Assignation) {
            ((Assignation) exp).setSlotNumber(nextFree++);
            frame.allocateSlotNumber(((Assignation) exp).getVariableQName());
        }
        for (Operand o : exp.operands()) {
            nextFree = allocateSlots(o.getChildExpression(), nextFree, frame);
        }
        return nextFree;
    }

    public static boolean dependsOnFocus(Expression exp) {
        return (exp.getDependencies() & StaticProperty.DEPENDS_ON_FOCUS) != 0;
    }

    // the user functions called from exp, directly or indirectly
    public static void gatherCalledFunctions(Expression exp, List<UserFunction> list) {
        if (exp instanceof UserFunctionCall) {
            UserFunction f = ((UserFunctionCall) exp).getFunction();
            if (!list.contains(f)) {
                list.add(f);
                if (f.getBody() != null) {
                    gatherCalledFunctions(f.getBody(), list);
                }
            }
        }
        for (Operand o : exp.operands()) {
            gatherCalledFunctions(o.getChildExpression(), list);
        }
    }

    // uses current(), current-group() or regex-group(), whose meaning would change if moved
    public static boolean changesXsltContext(Expression exp) {
        return (exp.getDependencies() & (StaticProperty.DEPENDS_ON_CURRENT_ITEM
                | StaticProperty.DEPENDS_ON_CURRENT_GROUP | StaticProperty.DEPENDS_ON_REGEX_GROUP)) != 0;
    }

    public static int expressionSize(Expression exp) {
        int n = 1;
        for (Operand o : exp.operands()) {
            n += expressionSize(o.getChildExpression());
        }
        return n;
    }

    public static void rebindVariableReferences(Expression exp, Binding oldBinding, Binding newBinding) {
        if (exp instanceof VariableReference && ((VariableReference) exp).getBinding() == oldBinding) {
            ((VariableReference) exp).setBinding(newBinding);
        }
        for (Operand o : exp.operands()) {
            rebindVariableReferences(o.getChildExpression(), oldBinding, newBinding);
        }
    }

    // optimizes the body; given a variable manager and extractGlobals, constant parts become global variables
    public static Expression optimizeComponentBody(Expression body, GlobalVariableManager globals, ExpressionVisitor visitor,
                                                   ContextItemStaticInfo cisi, boolean extractGlobals) throws XPathException {
        body = body.optimize(visitor, cisi);
        if (extractGlobals && globals != null) {
            Expression e = body.getConfiguration().obtainOptimizer().promoteExpressionsToGlobal(body, globals, visitor);
            return e == null ? body : e;
        }
        return body;
    }

    public static boolean containsSubexpression(Expression exp, Class<? extends Expression> type) {
        if (type.isInstance(exp)) {
            return true;
        }
        for (Operand o : exp.operands()) {
            if (containsSubexpression(o.getChildExpression(), type)) {
                return true;
            }
        }
        return false;
    }
}
