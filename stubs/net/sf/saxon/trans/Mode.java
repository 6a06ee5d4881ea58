// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.StructuredQName;

public abstract class Mode implements Cloneable {
    private final StructuredQName modeName;
    private Component declaringComponent;
    private List<TemplateRule> rules = new ArrayList<>();

    public Mode(StructuredQName modeName) { this.modeName = modeName; }

    public StructuredQName getModeName() { return modeName; }
    public Component getDeclaringComponent() { return declaringComponent; }
    public void setDeclaringComponent(Component c) { declaringComponent = c; }
    public void addRule(TemplateRule rule) { rules.add(rule); }

    // the same kind of mode with the rules so far and the same declaring component
    public Mode copy() {
        try {
            Mode m = (Mode) clone();
            m.rules = new ArrayList<>(rules);
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public TemplateRule getRule(Item item, XPathContext context) throws XPathException {
        // The most recently added rule whose pattern matches wins here, with no regard to priority
        // or import precedence, which Saxon's modes use to choose among matching rules.
        for (int i = rules.size() - 1; i >= 0; i--) {
            if (rules.get(i).getMatchPattern().matches(item, context)) {
                return rules.get(i);
            }
        }
        return null;
    }
}
