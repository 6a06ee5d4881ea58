// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.instruct.Actor;

public class XSLFunction extends StyleElement implements StylesheetComponent {
    private Actor compiledProcedure;

    public Actor getCompiledProcedure() { return compiledProcedure; }
    public void setCompiledProcedure(Actor a) { compiledProcedure = a; }
    public int getNumberOfArguments() { return (int) getChildElements().stream().filter(e -> e.getLocalPart().equals("param")).count(); }
}
