/*
 * ConditionalContent subclass whose make hook rebuilds the same subclass around a new base
 * expression.
 */
package com.welromex.xslt3.instruct;

import net.sf.saxon.expr.Expression;

public class OnEmptyExpr extends ConditionalContent {

    public OnEmptyExpr(Expression base) {
        super(base);
    }

    @Override
    ConditionalContent make(Expression base) {
        return new OnEmptyExpr(base);
    }
}
