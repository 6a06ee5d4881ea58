// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.GlobalVariableManager;
import net.sf.saxon.trans.IAccumulatorRegistry;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.RuleManager;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;

public class StylesheetPackage extends PackageData implements GlobalVariableManager {
    private final Configuration config;
    private String packageName = "";
    private final Set<String> schemaNamespaces = new LinkedHashSet<>();
    private final Map<SymbolicName, Component> components = new LinkedHashMap<>();
    private final Map<StructuredQName, GlobalVariable> globals = new LinkedHashMap<>();
    private RuleManager ruleManager;
    private IAccumulatorRegistry accumulatorRegistry;

    public StylesheetPackage(Configuration config) {
        super(config);
        this.config = config;
    }

    public Configuration getConfiguration() { return config; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String name) { packageName = name; }
    public Iterable<String> getSchemaNamespaces() { return schemaNamespaces; }
    public void addSchemaNamespace(String ns) { schemaNamespaces.add(ns); }
    public void addComponent(Component c) { components.put(c.getCode(), c); }
    public Collection<Component> getComponents() { return components.values(); }
    public Collection<StructuredQName> getGlobalVariableNames() { return globals.keySet(); }
    public GlobalVariable getGlobalVariable(StructuredQName name) { return globals.get(name); }
    public void addGlobalVariable(GlobalVariable v) { globals.put(v.getVariableQName(), v); }

    public synchronized RuleManager getRuleManager() {
        return ruleManager == null ? ruleManager = new RuleManager(this, config.makeCompilerInfo()) : ruleManager;
    }

    public synchronized IAccumulatorRegistry getAccumulatorRegistry() {
        return accumulatorRegistry == null ? accumulatorRegistry = config.makeAccumulatorRegistry() : accumulatorRegistry;
    }

    public void addComponentsFromUsedPackage(StylesheetPackage used, List<ComponentAcceptor> acceptors, Set<SymbolicName> overrides) throws XPathException {
        for (Component u : used.getComponents()) {
            Component c = new Component(u.getCode(), u.getVisibility(), u.getDeclaringPackage());
            if (!overrides.contains(c.getCode())) {
                for (ComponentAcceptor a : acceptors) {
                    a.acceptComponent(c);
                }
                // Here a second component with the same name is silently dropped. Saxon instead
                // reports static error XTSE3050 when components accepted from used packages share
                // a name.
                components.putIfAbsent(c.getCode(), c);
            }
        }
        // the unnamed mode is each package's own; a named one is copied, so rules added here stay out of the used package
        used.getRuleManager().getAllModes().stream().filter(m -> m.getModeName() != null).map(Mode::copy).forEach(getRuleManager()::registerMode);
    }
}
