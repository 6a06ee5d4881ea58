package com.welromex.ee.stream;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.QuantifiedExpression;

public class Streamability {

    public static Expression rewriteForExpressionAsMappingExpression(ForExpression expr) {
        throw new UnsupportedOperationException("Streamability.rewriteForExpressionAsMappingExpression");
    }

    public static Expression rewriteQuantifiedExpressionAsFilterExpression(QuantifiedExpression expr) {
        throw new UnsupportedOperationException("Streamability.rewriteQuantifiedExpressionAsFilterExpression");
    }
}
