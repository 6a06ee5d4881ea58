// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

/**
 * Declares no methods in this stub, unlike Saxon, where it exposes the select and action
 * expressions.
 */
public interface ContextSwitchingExpression {
}
