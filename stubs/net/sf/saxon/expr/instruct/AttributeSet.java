// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.StructuredQName;

public class AttributeSet extends Actor {
    private final StructuredQName name;

    public AttributeSet(StructuredQName name, Expression body) {
        this.name = name;
        this.body = body;
    }

    public StructuredQName getObjectName() { return name; }
}
