package com.welromex.ee.bytecode;

public class SwitchExpressionCompiler extends ExpressionCompiler {
}
