/*
 * Holds an accumulator's name, its initial-value expression and an ordered, mutable list of rules.
 * Each rule pairs a match pattern with a new-value expression and a flag for evaluation after the
 * node's descendants.
 */
package com.welromex.xslt3.instruct;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.value.SequenceType;

// A compiled xsl:accumulator. As a Binding it is $value, the current value, which its rules read.
public class Accumulator implements Binding {

    public record Rule(Pattern pattern, Expression newValue, boolean postDescent) {
    }

    private final StructuredQName name;
    private final Expression initialValue;
    private final List<Rule> rules = new ArrayList<>();

    public Accumulator(StructuredQName name, Expression initialValue) {
        this.name = name;
        this.initialValue = initialValue;
    }

    public Expression getInitialValue() {
        return initialValue;
    }

    /**
     * Returns the live list, so callers add rules through it.
     */
    public List<Rule> getRules() {
        return rules;
    }

    public SequenceType getRequiredType() {
        // No declared type is given for $value.
        return null;
    }

    // a rule is evaluated with $value in local slot 0
    public Sequence evaluateVariable(XPathContext context) {
        // $value is not stored here, so each evaluation sees whatever the caller placed in local
        // slot 0.
        return context.evaluateLocalVariable(0);
    }
}
