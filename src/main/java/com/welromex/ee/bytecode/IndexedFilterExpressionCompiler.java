/*
 * Generates code for an indexed filter. The start variable's value is fetched as an IndexedValue,
 * building and where possible storing the index. The items whose use-expression key matches a
 * value of the search expression are then found in it. indexedBase runs at evaluation time, called
 * from the generated code; the rest runs at compile time and emits a branch that yields an empty
 * iterator when the base has no items.
 */
package com.welromex.ee.bytecode;

import com.welromex.ee.bytecode.util.CannotCompileException;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.bytecode.util.GeneratedMethodInfo;
import com.welromex.ee.bytecode.util.Generator;
import com.welromex.ee.bytecode.util.LabelInfo;
import com.welromex.ee.optim.IndexedFilterExpression;
import com.welromex.ee.optim.IndexedValue;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.UserFunctionParameter;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.value.EmptySequence;

// the values of the compiled search expression looked up in the index of the base variable's value
public class IndexedFilterExpressionCompiler extends ExpressionCompiler {

    public void compileToItem(CompilerService compiler, Expression expression) throws CannotCompileException {
        // The item result is the iterator's first item, or null when it is empty.
        compileToIterator(compiler, expression);
        compiler.getCurrentGenerator().invokeInstanceMethod(SequenceIterator.class, "next");
    }

    public void compileToIterator(CompilerService compiler, Expression expression) throws CannotCompileException {
        IndexedFilterExpression ife = (IndexedFilterExpression) expression;
        Generator ga = compiler.getCurrentGenerator();
        GeneratedMethodInfo methodInfo = compiler.getCurrentMethod();
        LabelInfo empty = methodInfo.newLabel("IFEempty");
        LabelInfo done = methodInfo.newLabel("IFEdone");
        allocateStatic(compiler, ife);
        ga.loadArg(0);
        ga.invokeStaticMethod(IndexedFilterExpressionCompiler.class, "indexedBase", IndexedFilterExpression.class, XPathContext.class);
        // The IndexedValue is duplicated because getLength consumes one copy and both paths need
        // the other: findItems is invoked on it, and the empty path pops it.
        ga.dup();
        ga.invokeInstanceMethod(IndexedValue.class, "getLength");
        ga.ifFalse(empty);
        allocateStatic(compiler, ife.getUseExpression());
        compiler.compileToIterator(ife.getSearchExpression());
        // The findItems arguments follow in declared order: the use expression, the search
        // iterator, the filter's untyped-conversion flag, false, the comparer bound to this
        // context by provideContext, and the context.
        ga.push(ife.getFilter().convertsUntypedToOther());
        ga.push(false);
        allocateStatic(compiler, ife.getFilter().getAtomicComparer());
        ga.loadArg(0);
        ga.invokeInstanceMethod(AtomicComparer.class, "provideContext", XPathContext.class);
        ga.loadArg(0);
        ga.invokeInstanceMethod(IndexedValue.class, "findItems", Expression.class, SequenceIterator.class,
                boolean.class, boolean.class, AtomicComparer.class, XPathContext.class);
        ga.goTo(done);
        // an empty base value: no search
        methodInfo.placeLabel(empty);
        // Drops the IndexedValue left by the dup, so both paths end with just an iterator on the
        // stack.
        ga.pop();
        ga.invokeStaticMethod(EmptyIterator.class, "emptyIterator");
        methodInfo.placeLabel(done);
    }

    // the base value indexed as IndexedFilterExpression.iterate indexes it (its report of a binding
    // that cannot hold the index is not repeated): stored back for a function or global parameter
    public static IndexedValue indexedBase(IndexedFilterExpression ife, XPathContext context) throws XPathException {
        Sequence base = ife.getStart().evaluateVariable(context);
        // A value indexed on an earlier evaluation is reused as is.
        if (base instanceof IndexedValue) {
            return (IndexedValue) base;
        }
        IndexedValue iv = new IndexedValue(base.iterate());
        Binding binding = ife.getStart().getBinding();
        // An empty base is indexed but never stored. For a function parameter the index replaces
        // the local slot, and for a global parameter its bound value, so later evaluations take
        // the reuse path. Any other binding rebuilds the index every time.
        if (base instanceof EmptySequence) {
            return iv;
        } else if (binding instanceof UserFunctionParameter) {
            context.setLocalVariable(((UserFunctionParameter) binding).getLocalSlotNumber(), iv);
        } else if (binding instanceof GlobalParam) {
            context.getController().getBindery(((GlobalParam) binding).getPackageData()).setGlobalVariable((GlobalParam) binding, iv);
        }
        return iv;
    }
}
