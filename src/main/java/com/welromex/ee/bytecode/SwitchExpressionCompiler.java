/*
 * Generates a switch. The subject item is evaluated once, and its comparison key is computed with
 * the expression's collation and the context's implicit timezone. The branch number is then looked
 * up in a map built at compile time and held as a constant. A tableswitch jumps to that branch,
 * whose code is compiled in the item or iterator form that the caller asked for.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.optim.SwitchExpression;

import java.util.HashMap;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.value.AtomicValue;

import org.objectweb.asm.Label;
import org.objectweb.asm.Type;

// the subject's match key is looked up in a constant table giving the branch to jump to; branch 0,
// the otherwise branch, is taken by an empty subject and by a key of no case
public class SwitchExpressionCompiler extends ExpressionCompiler {

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        compile(compiler, (SwitchExpression) expression, false);
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        compile(compiler, (SwitchExpression) expression, true);
    }

    private void compile(CompilerService compiler, SwitchExpression sw, boolean iterate) throws CannotCompileException {
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        // Slot 0 holds the otherwise branch, and each case takes the next number in the case map's
        // iteration order. With two cases keyed a and b, table is {a=1, b=2} and branches is
        // [otherwise, a's action, b's action].
        Expression[] branches = new Expression[sw.getCaseMap().size() + 1];
        branches[0] = sw.getOtherwiseExpression();
        Map<AtomicMatchKey, Integer> table = new HashMap<>();
        sw.getCaseMap().forEach((key, action) -> {
            // put reads table.size() before inserting, so the key gets one more than the count so
            // far; afterwards size() equals that number and indexes the branch.
            table.put(key, table.size() + 1);
            branches[table.size()] = action.getChildExpression();
        });
        LabelInfo empty = methodInfo.newLabel("switchEmpty");
        LabelInfo done = methodInfo.newLabel("switchDone");
        Label[] labels = new Label[branches.length];
        compiler.compileToItem(sw.getSubjectExpression());
        // The copy is tested and consumed by ifNull; the original stays for the key computation,
        // or is popped on the empty path.
        ga.dup();
        ga.ifNull(empty.label());
        // the key as evaluateItem computes it
        ga.checkClass(AtomicValue.class);
        ga.push(false);
        allocateStatic(compiler, sw.getCollation());
        ga.loadArg(0);
        ga.invokeInstanceMethod(XPathContext.class, "getImplicitTimezone");
        ga.invokeInstanceMethod(AtomicValue.class, "getXPathComparable", boolean.class, StringCollator.class, int.class);
        allocateStatic(compiler, table);
        // Reorders the stack to map, key, the order getOrDefault(key, 0) needs with the map as
        // receiver; the boxed result is then unboxed to an int for the tableswitch.
        ga.swap();
        allocateStatic(compiler, 0);
        ga.invokeInstanceMethod(Map.class, "getOrDefault", Object.class, Object.class);
        ga.unbox(Type.INT_TYPE);
        for (int b = 0; b < labels.length; b++) {
            labels[b] = methodInfo.newLabel("switchBranch").label();
        }
        ga.visitTableSwitchInsn(0, labels.length - 1, labels[0], labels);
        // Reached only by the ifNull jump, since tableswitch never falls through: it drops the
        // null copy and runs on into branch 0.
        methodInfo.placeLabel(empty);
        ga.pop();
        for (int b = 0; b < labels.length; b++) {
            ga.mark(labels[b]);
            if (iterate) {
                compiler.compileToIterator(branches[b]);
            } else {
                compiler.compileToItem(branches[b]);
            }
            ga.goTo(done);
        }
        methodInfo.placeLabel(done);
    }
}
