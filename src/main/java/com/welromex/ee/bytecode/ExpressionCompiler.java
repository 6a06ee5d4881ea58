package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.Generator;

import net.sf.saxon.expr.Expression;

// emits the byte code of one kind of expression; each method leaves its result on the stack
public abstract class ExpressionCompiler {

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        throw todo("compileToItem");
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        throw todo("compileToIterator");
    }

    public void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException {
        throw todo("compileToBoolean");
    }

    private UnsupportedOperationException todo(String method) {
        return new UnsupportedOperationException(getClass().getSimpleName() + "." + method);
    }

    // a marker for listings of generated code: nothing is emitted
    protected void visitAnnotation(CompilerService compiler, String text) {
    }

    protected void visitLineNumber(CompilerService compiler, Generator ga, Expression exp) {
        ga.visitLineNumber(exp.getLocation().getLineNumber(), ga.mark());
    }

    protected void allocateStatic(CompilerService compiler, Object value) {
        compiler.pushStatic(value);
    }
}
