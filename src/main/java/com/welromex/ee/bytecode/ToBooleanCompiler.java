/*
 * Base for generators of expressions with a boolean result. A subclass supplies code that leaves a
 * JVM boolean on the stack. The item form wraps it as a BooleanValue, and the iterator form wraps
 * that item in a singleton iterator. CompilerService also generates effectiveBooleanValue from
 * compileToBoolean for every compiler of this kind.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.SingletonIterator;
import net.sf.saxon.value.BooleanValue;

public abstract class ToBooleanCompiler extends ExpressionCompiler {

    public abstract void compileToBoolean(CompilerService compiler, Expression expression) throws CannotCompileException;

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToBoolean(compiler, expression);
        compiler.getCurrentGenerator().invokeStaticMethod(BooleanValue.class, "get", boolean.class);
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        compileToItem(compiler, expression);
        compiler.getCurrentGenerator().invokeStaticMethod(SingletonIterator.class, "makeIterator", Item.class);
    }
}
