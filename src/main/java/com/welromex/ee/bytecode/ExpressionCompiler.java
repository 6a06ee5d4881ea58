/*
 * Base for the per-expression code generators, which write into the current method of a
 * CompilerService. The default forms emit a call to the expression's own interpreted evaluateItem
 * or iterate, so a subclass need override only the forms it compiles natively.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.Generator;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;

// emits the byte code of one kind of expression; each method leaves its result on the stack
public abstract class ExpressionCompiler {

    // the plainest form: a call back into the interpreted expression, held as a constant
    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        callInterpreted(compiler, expression, "evaluateItem");
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        callInterpreted(compiler, expression, "iterate");
    }

    /**
     * Stack order matters: the expression constant is the receiver, so it is pushed before the
     * XPathContext argument.
     */
    private void callInterpreted(CompilerService compiler, Expression expression, String method) {
        Generator ga = compiler.getCurrentGenerator();
        allocateStatic(compiler, expression);
        ga.loadArg(0);
        ga.invokeInstanceMethod(Expression.class, method, XPathContext.class);
    }

    // a marker for listings of generated code: nothing is emitted
    protected void visitAnnotation(CompilerService compiler, String text) {
    }

    /**
     * Marks a fresh label at the current position and attaches the expression's line number to it.
     */
    protected void visitLineNumber(CompilerService compiler, Generator ga, Expression exp) {
        ga.visitLineNumber(exp.getLocation().getLineNumber(), ga.mark());
    }

    protected void allocateStatic(CompilerService compiler, Object value) {
        compiler.pushStatic(value);
    }
}
