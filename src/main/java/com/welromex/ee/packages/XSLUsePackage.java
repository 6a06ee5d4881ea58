/*
 * Resolves the package named by an xsl:use-package element and turns the element's children into
 * inputs for package assembly. findUsedPackage must run first, or getUsedPackage returns null.
 * getAcceptors turns each xsl:accept child into a callback that changes the visibility of matching
 * components. The two gather methods collect the declarations inside xsl:override children: named
 * ones as symbolic names, and template rules as rules added to modes.
 */
package com.welromex.ee.packages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.ComponentAcceptor;
import net.sf.saxon.style.ComponentDeclaration;
import net.sf.saxon.style.PrincipalStylesheetModule;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.style.XSLFunction;
import net.sf.saxon.style.XSLTemplate;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.ComponentTest;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;

// xsl:use-package: names a package, with xsl:accept and xsl:override children.
public class XSLUsePackage extends StyleElement {

    private StylesheetPackage usedPackage;

    public void findUsedPackage(CompilerInfo info) throws XPathException {
        String name = getAttributeValue("", "name");
        usedPackage = info.findPackage(name, getAttributeValue("", "package-version"));
        if (usedPackage == null) {
            // XTSE3000 is reported through compileError when no package matches both the name and
            // the package-version.
            compileError("Package " + name + " was not found", "XTSE3000");
        }
    }

    public StylesheetPackage getUsedPackage() {
        return usedPackage;
    }

    public List<ComponentAcceptor> getAcceptors() {
        List<ComponentAcceptor> list = new ArrayList<>();
        for (StyleElement accept : getChildElements()) {
            if (accept.getLocalPart().equals("accept")) {
                Set<ComponentTest> tests = new HashSet<>();
                List<ComponentTest> wildcards = new ArrayList<>();
                XSLExpose.parseTests(accept, tests, wildcards);
                // Explicit and wildcard tests are merged, because an acceptor only asks whether
                // any test matches.
                tests.addAll(wildcards);
                Visibility v = XSLExpose.visibility(accept);
                // Each acceptor gives the accept element's visibility to every component whose
                // code matches one of its tests, and leaves other components unchanged.
                list.add(c -> {
                    if (tests.stream().anyMatch(t -> t.matches(c.getCode()))) {
                        c.setVisibility(v, false);
                    }
                });
            }
        }
        return list;
    }

    // the named components in xsl:override replace those of the used package
    public void gatherNamedOverrides(CompilerInfo info, PrincipalStylesheetModule module, List<ComponentDeclaration> topLevel,
                                     Set<SymbolicName> overrides) {
        for (StyleElement d : overridingDeclarations()) {
            StructuredQName n = d.getObjectName();
            if (n != null) {
                // Functions are told apart by arity, and other named components get -1;
                // declarations without a name, such as match-only template rules, are skipped
                // here.
                overrides.add(new SymbolicName(d.getFingerprint(), n, d instanceof XSLFunction ? ((XSLFunction) d).getNumberOfArguments() : -1));
            }
        }
    }

    // the template rules in xsl:override join the used package's modes named in @mode
    public void gatherRuleOverrides(PrincipalStylesheetModule module, List<ComponentAcceptor> acceptors, Set<SymbolicName> overrides)
            throws XPathException {
        for (StyleElement d : overridingDeclarations()) {
            // Only declarations with a match attribute are taken as template rules, and the casts
            // below rely on them being xsl:template.
            if (d.getAttributeValue("", "match") != null) {
                // An absent mode attribute means the unnamed mode; otherwise each
                // whitespace-separated token is a mode, so mode="a p:b" adds the rule twice, once
                // per mode.
                for (String m : Objects.requireNonNullElse(d.getAttributeValue("", "mode"), "#unnamed").trim().split("\\s+")) {
                    int c = m.indexOf(':');
                    String uri = c < 0 ? "" : d.getURIForPrefix(m.substring(0, c));
                    // A mode prefix is resolved through the template's own namespace context, and
                    // #unnamed becomes a null mode name.
                    module.addTemplateRule((XSLTemplate) d, ((XSLTemplate) d).getRule(), m.equals("#unnamed") ? null : new StructuredQName("", uri, m.substring(c + 1)));
                }
            }
        }
    }

    /**
     * Flattens the children of every xsl:override child into one list; other children, such as
     * xsl:accept, are ignored.
     */
    private List<StyleElement> overridingDeclarations() {
        List<StyleElement> list = new ArrayList<>();
        for (StyleElement e : getChildElements()) {
            if (e.getLocalPart().equals("override")) {
                list.addAll(e.getChildElements());
            }
        }
        return list;
    }
}
