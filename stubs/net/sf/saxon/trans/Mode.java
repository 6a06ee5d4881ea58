// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;

public abstract class Mode {
    private final StructuredQName modeName;
    private Component declaringComponent;
    private final List<TemplateRule> rules = new ArrayList<>();

    public Mode(StructuredQName modeName) { this.modeName = modeName; }

    public StructuredQName getModeName() { return modeName; }
    public Component getDeclaringComponent() { return declaringComponent; }
    public void setDeclaringComponent(Component c) { declaringComponent = c; }
    public void addRule(TemplateRule rule) { rules.add(rule); }

    public TemplateRule getRule(Item item, XPathContext context) throws XPathException {
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (rules.get(i).getMatchPattern().matches(item, context)) {
                return rules.get(i);
            }
        }
        return null;
    }
}
