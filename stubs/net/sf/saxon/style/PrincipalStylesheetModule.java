// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.instruct.Actor;
import net.sf.saxon.expr.instruct.AttributeSet;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.RuleManager;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;

public class PrincipalStylesheetModule {
    private final XSLPackage top;
    private final StylesheetPackage stylesheetPackage;
    protected List<ComponentDeclaration> topLevel = new ArrayList<>();

    public PrincipalStylesheetModule(XSLPackage top) throws XPathException {
        this.top = top;
        Compilation c = top.getCompilation();
        if (c.getPackageData() == null) {
            c.setPackageData(c.getConfiguration().makeStylesheetPackage());
        }
        stylesheetPackage = (StylesheetPackage) c.getPackageData();
    }

    public StylesheetPackage getStylesheetPackage() { return stylesheetPackage; }
    public Configuration getConfiguration() { return stylesheetPackage.getConfiguration(); }
    public RuleManager getRuleManager() { return stylesheetPackage.getRuleManager(); }
    public void compileError(XPathException err) throws XPathException { throw err; }

    public void preprocess() throws XPathException {
        spliceUsePackages(top, top.getCompilation());
        importSchemata();
        for (ComponentDeclaration d : topLevel) {
            if (d.getSourceElement().getFingerprint() == 174) {
                indexMode(d);
                getRuleManager().obtainMode(d.getSourceElement().getObjectName(), true);
            } else if (d.getSourceElement() instanceof StylesheetComponent s && s.getObjectName() != null) {
                // no bodies are compiled here: the procedure carries the component
                String v = s.getAttributeValue("", "visibility");
                Component c = new Component(new SymbolicName(s.getFingerprint(), s.getObjectName(), s instanceof XSLFunction f ? f.getNumberOfArguments() : -1),
                        v == null ? Visibility.PRIVATE : Visibility.valueOf(v.trim().toUpperCase()), stylesheetPackage);
                s.compiledProcedure = s.getFingerprint() == 136 ? new AttributeSet(s.getObjectName(), null) : new Actor() { };
                s.compiledProcedure.setDeclaringComponent(c);
                stylesheetPackage.addComponent(c);
            }
        }
    }

    public void complete() throws XPathException {
        for (ComponentDeclaration d : topLevel) {
            StyleElement e = d.getSourceElement();
            if (e.getFingerprint() == 136 && "yes".equals(e.getAttributeValue("", "streamable"))) {
                checkStreamability((AttributeSet) ((StylesheetComponent) e).getCompiledProcedure());
            }
        }
        adjustExposedVisibility();
    }

    /**
     * Only direct children are listed, while Saxon also expands xsl:include and xsl:import at this
     * step.
     */
    public void spliceIncludes() throws XPathException {
        for (StyleElement e : top.getChildElements()) {
            topLevel.add(new ComponentDeclaration(e));
        }
    }

    public void addTemplateRule(XSLTemplate template, TemplateRule rule, StructuredQName modeName) throws XPathException {
        Mode mode = getRuleManager().obtainMode(modeName, true);
        if (checkAcceptableModeForPackage(template, mode)) {
            ((SimpleMode) mode).addRule(rule);
        }
    }

    /**
     * xsl:use-package is ignored here, while Saxon resolves used packages before splicing
     * includes.
     */
    protected void spliceUsePackages(XSLPackage top, Compilation compilation) throws XPathException { spliceIncludes(); }

    protected void importSchemata() throws XPathException {
        for (ComponentDeclaration d : topLevel) {
            if (d.getSourceElement() instanceof XSLImportSchema) {
                d.getSourceElement().compileError("xsl:import-schema needs a schema-aware processor", "XTSE1650");
            }
        }
    }

    protected void checkStreamability(AttributeSet aSet) throws XPathException { }
    public void indexMode(ComponentDeclaration decl) throws XPathException { }
    /**
     * This is empty here, while Saxon applies the package's xsl:expose declarations to component
     * visibility.
     */
    public void adjustExposedVisibility() throws XPathException { }
    /**
     * This always accepts, while Saxon can reject a template rule whose mode belongs to another
     * package.
     */
    public boolean checkAcceptableModeForPackage(XSLTemplate template, Mode mode) throws XPathException { return true; }
}
