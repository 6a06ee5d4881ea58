// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;

public abstract class Mode {
    private final StructuredQName modeName;
    private Component declaringComponent;

    public Mode(StructuredQName modeName) { this.modeName = modeName; }

    public StructuredQName getModeName() { return modeName; }
    public Component getDeclaringComponent() { return declaringComponent; }
    public void setDeclaringComponent(Component c) { declaringComponent = c; }

    // the template rule for the item, or null
    public abstract TemplateRule getRule(Item item, XPathContext context) throws XPathException;
}
