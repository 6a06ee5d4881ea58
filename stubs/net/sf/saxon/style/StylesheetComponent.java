// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.instruct.Actor;

// xsl:function, xsl:template, xsl:variable, xsl:attribute-set: the principal module compiles the top-level ones
public class StylesheetComponent extends StyleElement {
    Actor compiledProcedure;

    public Actor getCompiledProcedure() { return compiledProcedure; }
}
