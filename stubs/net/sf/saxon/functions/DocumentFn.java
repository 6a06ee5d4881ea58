// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.parser.RetainedStaticContext;

public class DocumentFn extends Doc {
    /**
     * Unlike Saxon's document(), this ignores any second argument and the base URIs of node
     * arguments.
     */
    public DocumentFn(RetainedStaticContext rsc) { super("document", rsc, StaticProperty.ALLOWS_ZERO_OR_MORE); }
}
