package com.welromex.ee.packages;

import com.welromex.ee.stream.Posture;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.xslt3.style.XSLMode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.instruct.AttributeSet;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.ComponentAcceptor;
import net.sf.saxon.style.ComponentDeclaration;
import net.sf.saxon.style.PrincipalStylesheetModule;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StylesheetComponent;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.style.XSLFunction;
import net.sf.saxon.style.XSLImportSchema;
import net.sf.saxon.style.XSLPackage;
import net.sf.saxon.style.XSLTemplate;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.ComponentTest;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.Type;

/**
 * This object represents the principal stylesheet module of a complete stylesheet (or filter).
 */

public class PrincipalStylesheetModuleEE extends PrincipalStylesheetModule {

    /**
     * Creates a new PrincipalStylesheetModule
     *
     * @param top the top-level xsl:package element
     * @throws net.sf.saxon.trans.XPathException
     */
    public PrincipalStylesheetModuleEE(XSLPackage top) throws XPathException {
        super(top);
    }

    /**
     * Splice in components from the packages referenced by xsl:use-package children of "xsl:package"
     */

    protected void spliceUsePackages(XSLPackage top, Compilation compilation) throws XPathException {
        // Three separate passes are needed. All used packages are located and every named override
        // is gathered into one shared set before any components are added. Rule overrides are
        // gathered only after all components are in place.
        CompilerInfo info = compilation.getCompilerInfo();
        AxisIterator declarations = top.iterateAxis(AxisInfo.CHILD);
        Set<SymbolicName> overrides = new HashSet<>();
        NodeInfo decl;
        while ((decl = declarations.next()) != null) {
            if (decl instanceof XSLUsePackage) {
                ((XSLUsePackage) decl).findUsedPackage(info);
                ((XSLUsePackage) decl).gatherNamedOverrides(info, this, topLevel, overrides);
            }
        }
        declarations = top.iterateAxis(AxisInfo.CHILD);
        StylesheetPackage thisPackage = getStylesheetPackage();
        while ((decl = declarations.next()) != null) {
            if (decl instanceof XSLUsePackage) {
                List<ComponentAcceptor> acceptors = ((XSLUsePackage) decl).getAcceptors();
                thisPackage.addComponentsFromUsedPackage(((XSLUsePackage) decl).getUsedPackage(), acceptors, overrides);
            }
        }
        declarations = top.iterateAxis(AxisInfo.CHILD);
        while ((decl = declarations.next()) != null) {
            if (decl instanceof XSLUsePackage) {
                List<ComponentAcceptor> acceptors = ((XSLUsePackage) decl).getAcceptors();
                ((XSLUsePackage) decl).gatherRuleOverrides(this, acceptors, overrides);
            }
        }
        // Includes are spliced only after all used-package components have been added.
        spliceIncludes();
    }

    /**
     * Import the schema for a stylesheet module. This is called only for a schema-aware
     * XSLT processor. The method may be overridden in a subclass.
     */
    protected void importSchemata() throws XPathException {
        // A first scan decides whether any xsl:import-schema is present, so the Configuration lock
        // is taken only when needed.
        boolean importsSchemas = false;
        for (int i=topLevel.size()-1; i>=0; i--) {
            ComponentDeclaration decl = topLevel.get(i);
            if (decl.getSourceElement() instanceof XSLImportSchema) {
                importsSchemas = true;
            }
        }
        if (importsSchemas) {
            // Reading schemas and sealing namespaces change the shared Configuration, so both
            // happen under its lock.
            synchronized (getConfiguration()) {
                for (int i = topLevel.size() - 1; i >= 0; i--) {
                    ComponentDeclaration decl = topLevel.get(i);
                    if (decl.getSourceElement() instanceof XSLImportSchema) {
                        ((XSLImportSchema)decl.getSourceElement()).readSchema();
                    }
                }
                // and seal those namespaces against any further schema declarations
                Configuration config = getConfiguration();
                // Namespaces are sealed only after every import has been read, so that the
                // stylesheet's own imports are not refused.
                for (String ns : getStylesheetPackage().getSchemaNamespaces()) {
                    config.sealNamespace(ns);
                }
            }
        }
    }

    /**
     * If an attribute set is declared with streamable="yes", then check that it is indeed
     * streamable.
     *
     * @param aSet the attribute set to be checked (if it has a streamable="yes" attribute.
     * @throws XPathException if the attribute set is declared to be streamable but does not conform to the rules.
     */

    protected void checkStreamability(AttributeSet aSet) throws XPathException {
        List<String> reasons = new ArrayList<>();
        Expression body = aSet.getBody();
        if (body != null) {
            // reasons collects the explanations behind a non-streamable result, and each one is
            // added to the error message on its own line.
            ContextItemStaticInfo info = new ContextItemStaticInfo(AnyItemType.getInstance(), true, true);
            PostureAndSweep pas = body.getStreamability(false, info, reasons);
            // Any posture other than GROUNDED is reported as XTSE3430.
            if (pas.getPosture() != Posture.GROUNDED) {
                String message = "Attribute set " + aSet.getObjectName().getDisplayName() +
                        " is declared streamable but is not actually streamable. ";
                for (String s : reasons) {
                    message += "\n    " + s;
                }
                XPathException err = new XPathException(message, "XTSE3430");
                err.setLocator(aSet);
                compileError(err);
            }
        }
    }

    /**
     * Index a mode declaration
     * @param decl the mode declaration
     * @throws XPathException if errors found during indexing
     */
    public void indexMode(ComponentDeclaration decl) throws XPathException {
        XSLMode sourceMode = (XSLMode) decl.getSourceElement();
        StructuredQName modeName = sourceMode.getObjectName();
        // An unnamed mode has nothing to check for conflicts.
        if (modeName == null) {
            return;
        }
        // 174 is the fingerprint of xsl:mode
        SymbolicName sName = new SymbolicName(174, modeName);
        if (sName != null) {
            Mode other = getStylesheetPackage().getRuleManager().obtainMode(modeName, false);
            // It is an error only when the existing mode of this name was declared by a different
            // package.
            if (other != null && other.getDeclaringComponent().getDeclaringPackage() != getStylesheetPackage()) {
                sourceMode.compileError("Mode " + sName.getComponentName().getDisplayName() +
                    " conflicts with a public mode declared in package " +
                    other.getDeclaringComponent().getDeclaringPackage().getPackageName(),
                    "XTSE3050");
            }
        }
    }

    @Override
    public void adjustExposedVisibility() throws XPathException {
        // If a component is explicitly named in an xsl:expose declaration, then the corresponding form of visibility
        // overrides whatever visibility was specified (or defaulted) on the component itself.

        List<XSLExpose> exposeDeclarations = new ArrayList<>();
        for (ComponentDeclaration d : topLevel) {
            if (d.getSourceElement() instanceof XSLExpose) {
                // Inserting at the front reverses the list, so later xsl:expose declarations are
                // consulted first and win.
                exposeDeclarations.add(0, (XSLExpose)d.getSourceElement()); // note, reverse order
            }
        }

        // With no xsl:expose, every component keeps its own visibility.
        if (exposeDeclarations.isEmpty()) {
            return;
        }

        NamePool pool = getConfiguration().getNamePool();

        nextComponent:
        for (ComponentDeclaration d : topLevel) {
            StyleElement element = d.getSourceElement();
            int fingerprint = element.getFingerprint();
            // only declarations of the component kinds that can be exposed (158 = xsl:function, 174 = xsl:mode)
            if (element.getObjectName() == null || fingerprint != 206 && fingerprint != 200 &&
                    fingerprint != 136 && fingerprint != 158 &&
                    fingerprint != 174) {
                continue;
            }
            Component component;
            if (fingerprint == 174) {
                // A mode's component comes from the rule manager; the other kinds come from their
                // compiled procedure.
                component = getRuleManager().obtainMode(element.getObjectName(), false).getDeclaringComponent();
            } else {
                component = ((StylesheetComponent) element).getCompiledProcedure().getDeclaringComponent();
            }
            // The arity of -1 gives a name-only test. Functions also get a second test that
            // includes their number of arguments.
            ComponentTest exactNameTest = new ComponentTest(
                    element.getFingerprint(),
                    new NameTest(Type.ELEMENT, new FingerprintedQName(element.getObjectName(), pool), pool),
                    -1);

            ComponentTest exactFunctionTest = null;
            if (fingerprint == 158) {
                exactFunctionTest = new ComponentTest(
                        fingerprint,
                        new NameTest(Type.ELEMENT, new FingerprintedQName(element.getObjectName(), pool), pool),
                        ((XSLFunction) element).getNumberOfArguments());
            }

            boolean matched = false;

            // An explicit name match overrides even a visibility attribute declared on the
            // component itself.
            for (XSLExpose exposure : exposeDeclarations) {
                Set<ComponentTest> explicitComponentTests = exposure.getExplicitComponentTests();
                if (explicitComponentTests.contains(exactNameTest) ||
                        exactFunctionTest != null && explicitComponentTests.contains(exactFunctionTest)) {
                    component.setVisibility(exposure.getVisibility(), false);
                    matched = true;
                    break;
                }
            }

            // Wildcards apply only when the component declares no visibility of its own. Partial
            // wildcards are tried across all declarations before full wildcards.
            if (!matched && element.getAttributeValue("", "visibility") == null) {
                // Names are not matched: try wildcard matching unless the user has explicitly
                // declared a visibility for this component
                for (XSLExpose exposure : exposeDeclarations) {
                    for (ComponentTest test : exposure.getWildcardComponentTests()) {
                        if (test.isPartialWildcard()) {
                            if (test.matches(component.getCode())) {
                                component.setVisibility(exposure.getVisibility(), false);
                                matched = true;
                                continue nextComponent;
                            }
                        }
                    }
                }
                if (!matched) {
                    for (XSLExpose exposure : exposeDeclarations) {
                        for (ComponentTest test : exposure.getWildcardComponentTests()) {
                            if (test.matches(component.getCode())) {
                                component.setVisibility(exposure.getVisibility(), false);
                                matched = true;
                                continue nextComponent;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Method used during package assembly (on the principal package. Check whether a new template is
     * allowed for a given mode in the context of override declarations.
     *
     * @param template the template to be added to the mode
     * @param mode     the mode to which the template is to be added, known to be a mode in a used package
     */

    @Override
    public boolean checkAcceptableModeForPackage(XSLTemplate template, Mode mode) throws XPathException {
        StylesheetPackage templatePack = template.getPackageData();
        // A mode with no declaring component is accepted without further checks.
        if (mode.getDeclaringComponent() == null) {
            return true; //special built-in mode #unnamed etc
        }
        StylesheetPackage modePack = mode.getDeclaringComponent().getDeclaringPackage();
        // A template from another package is allowed only inside xsl:override whose parent
        // xsl:use-package uses exactly the mode's package.
        if (templatePack != modePack) {
            NodeInfo parent = template.getParent();


            boolean bad = false;
            if (!(parent instanceof XSLOverride)) {
                bad = true;
            } else {
                NodeInfo grandParent = parent.getParent();
                if (!(grandParent instanceof XSLUsePackage)) {
                    bad = true;
                } else {
                    if (((XSLUsePackage) grandParent).getUsedPackage() != modePack) {
                        bad = true;
                    }
                }
            }
            if (bad) {
                // The error is reported through compileError, and false is returned so the
                // template is not added.
                template.compileError("A template rule cannot be added to a mode declared in a used package unless the xsl:template declaration appears within an xsl:override child of the appropriate xsl:use-package element",
                        "XTSE3050");
                return false;
            }
        }
        return true;
    }
}
