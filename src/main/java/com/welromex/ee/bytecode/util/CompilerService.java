package com.welromex.ee.bytecode.util;

import com.welromex.ee.bytecode.ExpressionCompiler;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;

public class CompilerService {

    private final Configuration config;
    private Generator generator;
    private GeneratedMethodInfo method;

    public CompilerService(Configuration config) {
        this.config = config;
    }

    public Configuration getConfiguration() {
        return config;
    }

    public Generator getCurrentGenerator() {
        return generator;
    }

    public GeneratedMethodInfo getCurrentMethod() {
        return method;
    }

    public Expression compileToByteCode(Expression expr, String objectName, int evaluationMethods) {
        throw new UnsupportedOperationException("CompilerService.compileToByteCode");
    }

    public void compileToItem(Expression e) throws CannotCompileException {
        compilerFor(e).compileToItem(this, e);
    }

    public void compileToIterator(Expression e) throws CannotCompileException {
        compilerFor(e).compileToIterator(this, e);
    }

    private static ExpressionCompiler compilerFor(Expression e) {
        ExpressionCompiler c = e.getExpressionCompiler();
        if (c == null) {
            throw new UnsupportedOperationException("call back to interpreted " + e.getClass().getName());
        }
        return c;
    }

    // pushes a compile-time value, held by the generated class, typed by its first public class
    public void pushStatic(Object value) {
        throw new UnsupportedOperationException("CompilerService.pushStatic");
    }
}
