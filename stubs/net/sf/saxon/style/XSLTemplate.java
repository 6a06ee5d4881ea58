// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.instruct.TemplateRule;

public class XSLTemplate extends StylesheetComponent {
    private final TemplateRule rule = new TemplateRule();

    public TemplateRule getRule() { return rule; }
    public ExpressionContext getStaticContext() { return new ExpressionContext(this); }
}
