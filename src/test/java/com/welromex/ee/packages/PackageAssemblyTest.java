package com.welromex.ee.packages;

import static net.sf.saxon.trans.Visibility.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.config.StyleNodeFactoryEE;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.instruct.Actor;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.style.XSLFunction;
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
        lib.setPackageName("lib");
        comp.getCompilerInfo().addPackage(lib);
        comp.getCompilerInfo().addPackage(other);
        lib.getRuleManager().obtainMode(q("m"), true);
        lib.getRuleManager().obtainMode(null, true);
    }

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
        String url = getClass().getResource("/schema/main.xsd").toString();
        var sc = c.newSchemaCompiler();
        sc.compile(SchemaReader.read(new StreamSource(url), sc, null, null)).copyTo(c.getSuperSchema(), sc);
        c.setNamespaceStatus("urn:m", 3);
        for (String n : "f g".split(" ")) {
            lib.addComponent(new Component(new SymbolicName(158, q(n), 0), PUBLIC, lib));
        }
        XSLPackage top = use("lib");
        StyleElement over = el(top.getChildElements().get(0), "override");
        el(over, "function", "name", "f");
        el(over, "template", "match", ".", "mode", "m");
        el(top, "import-schema", "namespace", "urn:m", "schema-location", url);
        assertIterableEquals(List.copyOf(lib.getComponents()).subList(1, 2), assemble(top).getStylesheetPackage().getComponents());
        assertTrue(c.isSealedNamespace("urn:m"));
    }

    @Test
    void exposePrecedence() throws Exception {
        XSLPackage top = use();
        top.declareNamespace("p", "urn:p");
        var cs = new ArrayList<Component>();
        for (String n : "p:f p:g p:h t u".split(" ")) {
            XSLFunction e = el(top, "function", "name", n, "visibility", n.equals("t") ? "final" : null);
            Component k = new Component(new SymbolicName(158, e.getObjectName(), -1), HIDDEN, lib);
            e.setCompiledProcedure(new Actor() {{ setDeclaringComponent(k); }});
            cs.add(k);
        }
        for (String[] x : new String[][]{{"function", "p:*", "final"}, {"function", "p:f#0 p:h", "private"},
                {"function", "p:h", "abstract"}, {"*", "*", "public"}}) {
            el(top, "expose", "component", x[0], "names", x[1], "visibility", x[2]);
        }
        assemble(top);
        assertEquals(List.of(PRIVATE, FINAL, ABSTRACT, HIDDEN, PUBLIC), cs.stream().map(Component::getVisibility).toList());
    }

    @Test
    void modesOfUsedPackagesGiveXTSE3050() throws Exception {
        XSLPackage p = use("lib"), wrong = use("lib", "");
        el(p, "mode");
        XSLTemplate t = el(p, "template");
        var m = assemble(p);
        el(p, "mode", "name", "m");
        el(el(wrong.getChildElements().get(1), "override"), "template", "match", ".", "mode", "m");
        for (Executable x : List.<Executable>of(() -> m.addTemplateRule(t, t.getRule(), q("m")), () -> assemble(p), () -> assemble(wrong))) {
            assertEquals("XTSE3050", assertThrows(XPathException.class, x).getErrorCode());
        }
    }
}
