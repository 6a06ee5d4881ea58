// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

/**
 * Adds none of Saxon's XPath 1.0 compatibility rules, so it compares exactly as GeneralComparison
 * does.
 */
public class GeneralComparison10 extends GeneralComparison {

    public GeneralComparison10(Expression p0, int operator, Expression p1) { super(p0, operator, p1); }
}
