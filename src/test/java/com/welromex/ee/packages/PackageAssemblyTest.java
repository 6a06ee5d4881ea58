/*
 * Builds XSLT package trees in memory through StyleNodeFactoryEE, then runs module assembly over
 * them. The tests check which components result, the visibility each one gets, where override
 * templates land, and the XTSE3050 errors. The shared fixture is one configuration and one
 * compilation whose compiler info knows the packages lib and other, and lib has an unnamed mode
 * and a mode m before any test runs. el builds elements and use builds a package that uses other
 * packages. assemble always runs preprocess and then complete.
 */
package com.welromex.ee.packages;

import static net.sf.saxon.trans.Visibility.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.config.StyleNodeFactoryEE;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.util.List;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.expr.Component;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.style.XSLPackage;
import net.sf.saxon.style.XSLTemplate;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class PackageAssemblyTest {
    private final EnterpriseConfiguration c = new EnterpriseConfiguration();
    private final Compilation comp = new Compilation(c, c.makeCompilerInfo());
    private final StyleNodeFactoryEE nf = new StyleNodeFactoryEE(c, comp);
    private final StylesheetPackage lib = new StylesheetPackage(c), other = new StylesheetPackage(c);

    {
        // The name "lib" is what use-package elements refer to. Both packages are registered with
        // the compiler info so that use-package can find them.
        lib.setPackageName("lib");
        comp.getCompilerInfo().addPackage(lib);
        comp.getCompilerInfo().addPackage(other);
        lib.getRuleManager().obtainMode(q("m"), true);
        lib.getRuleManager().obtainMode(null, true);
    }

    /**
     * The cast is unchecked, and the attributes come as name and value pairs, so atts must have an
     * even length.
     */
    private <T extends StyleElement> T el(StyleElement parent, String local, String... atts) {
        T e = (T) nf.makeElementNode(new FingerprintedQName("", StyleElement.XSLT, local), parent, null, 1);
        for (int i = 0; i < atts.length; i += 2) {
            e.setAttribute("", atts[i], atts[i + 1]);
        }
        return e;
    }

    private XSLPackage use(String... names) {
        XSLPackage p = el(null, "package");
        for (String n : names) {
            el(p, "use-package", "name", n);
        }
        return p;
    }

    /**
     * preprocess must run before complete, and the result is cast to the EE principal module.
     */
    private PrincipalStylesheetModuleEE assemble(XSLPackage p) throws Exception {
        var m = (PrincipalStylesheetModuleEE) nf.newPrincipalModule(p);
        m.preprocess();
        m.complete();
        return m;
    }

    private StructuredQName q(String n) {
        return new StructuredQName("", "", n);
    }

    @Test
    void J27_packageAssembly() throws Exception {
        // Compiles main.xsd into the configuration's super schema before any package imports it.
        String url = getClass().getResource("/schema/main.xsd").toString();
        var sc = c.newSchemaCompiler();
        sc.compile(SchemaReader.read(new StreamSource(url), sc, null, null)).copyTo(c.getSuperSchema(), sc);
        c.setNamespaceStatus("urn:m", 3);
        // With lib set as the package data, this first assembly fills lib itself with f and g, a
        // template, a mode, and an expose that makes g final.
        comp.setPackageData(lib); // lib is built from its stylesheet
        XSLPackage top = use();
        for (String n : "f g".split(" ")) {
            el(top, "function", "name", n, "visibility", "public");
        }
        el(top, "template", "match", "item");
        el(top, "mode");
        el(top, "expose", "component", "function", "names", "g", "visibility", "final");
        assemble(top);
        // From here the top package is a new one that uses lib. It accepts g as private and
        // overrides f together with templates in both modes.
        comp.setPackageData(null);
        top = use("lib");
        StyleElement u = top.getChildElements().get(0), over = el(u, "override");
        el(u, "accept", "component", "function", "names", "g", "visibility", "private");
        el(over, "function", "name", "f");
        XSLTemplate t = el(over, "template", "match", "."), tm = el(over, "template", "match", ".", "mode", "m");
        // The match patterns are replaced with ones that always match, so the rule lookups below
        // need no real node.
        t.getRule().setMatchPattern((i, x) -> true);
        tm.getRule().setMatchPattern((i, x) -> true);
        el(top, "import-schema", "namespace", "urn:m", "schema-location", url);
        StylesheetPackage p = assemble(top).getStylesheetPackage();
        // The new package's components list holds a single entry: the symbolic name for g with
        // arity 0.
        assertEquals(List.of(new SymbolicName(158, q("g"), 0)), p.getComponents().stream().map(Component::getCode).toList());
        // Importing urn:m in the using package seals that namespace.
        assertTrue(c.isSealedNamespace("urn:m"));
        // lib's second component is g, which its expose made final.
        assertEquals(FINAL, List.copyOf(lib.getComponents()).get(1).getVisibility());
        // The override templates become the rules of the new package's unnamed mode and mode m,
        // while lib's mode m still has no rule.
        assertSame(t.getRule(), p.getRuleManager().obtainMode(null, false).getRule(null, null));
        assertSame(tm.getRule(), p.getRuleManager().obtainMode(q("m"), false).getRule(null, null));
        assertNull(lib.getRuleManager().obtainMode(q("m"), false).getRule(null, null));
    }

    /**
     * Five components are listed in order: functions f, g and h, then template t and attribute set
     * u. f takes PRIVATE from the more specific p:f#0 entry over p:*, g takes FINAL from p:*, h
     * ends up ABSTRACT, t keeps its declared FINAL, and u takes PUBLIC from the *,* entry.
     */
    @Test
    void exposePrecedence() throws Exception {
        XSLPackage top = use();
        top.declareNamespace("p", "urn:p");
        for (String n : "p:f p:g p:h".split(" ")) {
            el(top, "function", "name", n);
        }
        el(top, "template", "name", "t", "visibility", "final");
        el(top, "attribute-set", "name", "u", "streamable", "yes");
        for (String[] x : new String[][]{{"function", "p:*", "final"}, {"function", "p:f#0 p:h", "private"},
                {"function", "p:h", "abstract"}, {"*", "*", "public"}}) {
            el(top, "expose", "component", x[0], "names", x[1], "visibility", x[2]);
        }
        assertEquals(List.of(PRIVATE, FINAL, ABSTRACT, FINAL, PUBLIC), assemble(top).getStylesheetPackage().getComponents().stream().map(Component::getVisibility).toList());
    }

    /**
     * Three cases must each fail with XTSE3050, one per executable below.
     */
    @Test
    void modesOfUsedPackagesGiveXTSE3050() throws Exception {
        // The package "wrong" has two use-package children, and its second one gets an override
        // with a template in mode m.
        XSLPackage p = use("lib"), wrong = use("lib", "");
        el(p, "mode");
        XSLTemplate t = el(p, "template");
        var m = assemble(p);
        el(p, "mode", "name", "m");
        el(el(wrong.getChildElements().get(1), "override"), "template", "match", ".", "mode", "m");
        // The cases are: adding t's rule to mode m after assembly, reassembling p once it declares
        // mode m (a name lib also holds), and assembling wrong.
        for (Executable x : List.<Executable>of(() -> m.addTemplateRule(t, t.getRule(), q("m")), () -> assemble(p), () -> assemble(wrong))) {
            assertEquals("XTSE3050", assertThrows(XPathException.class, x).getErrorCode());
        }
    }
}
