// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.instruct.Actor;

public interface StylesheetComponent {
    Actor getCompiledProcedure();
}
