/*
 * Checked failure of code generation; compileToByteCode catches it and returns the expression
 * unchanged.
 */
package com.welromex.ee.bytecode.util;

public class CannotCompileException extends Exception {

    public CannotCompileException(String message) {
        super(message);
    }
}
