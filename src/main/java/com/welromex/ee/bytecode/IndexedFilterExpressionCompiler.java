package com.welromex.ee.bytecode;

public class IndexedFilterExpressionCompiler extends ExpressionCompiler {
}
