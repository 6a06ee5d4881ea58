/*
 * The make hook wraps a new base in another OnNonEmptyExpr, so the subclass survives rebuilding.
 */
package com.welromex.xslt3.instruct;

import net.sf.saxon.expr.Expression;

public class OnNonEmptyExpr extends ConditionalContent {

    public OnNonEmptyExpr(Expression base) {
        super(base);
    }

    @Override
    ConditionalContent make(Expression base) {
        return new OnNonEmptyExpr(base);
    }
}
