// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.instruct.Actor;
import net.sf.saxon.expr.instruct.TemplateRule;

public class XSLTemplate extends StyleElement implements StylesheetComponent {
    private Actor compiledProcedure;
    private final TemplateRule rule = new TemplateRule();

    public Actor getCompiledProcedure() { return compiledProcedure; }
    public void setCompiledProcedure(Actor a) { compiledProcedure = a; }
    public TemplateRule getRule() { return rule; }
    public ExpressionContext getStaticContext() { return new ExpressionContext(this); }
}
