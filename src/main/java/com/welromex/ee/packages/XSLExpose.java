/*
 * Reads the attributes of an xsl:expose element into component tests for package visibility. The
 * component and names attributes are parsed lazily, on the first request for either kind of test,
 * into a set of explicit name tests and a list of wildcard tests. xsl:accept reuses the same
 * parsing and visibility reading through the package-private static methods.
 */
package com.welromex.ee.packages;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.trans.ComponentTest;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.type.Type;

// xsl:expose: sets the visibility of the components selected by @component and @names.
public class XSLExpose extends StyleElement {

    /**
     * null until the first parse; wildcards is filled by that same parse.
     */
    private Set<ComponentTest> explicit;
    private final List<ComponentTest> wildcards = new ArrayList<>();

    public Visibility getVisibility() {
        return visibility(this);
    }

    public Set<ComponentTest> getExplicitComponentTests() {
        if (explicit == null) {
            explicit = new HashSet<>();
            parseTests(this, explicit, wildcards);
        }
        return explicit;
    }

    public List<ComponentTest> getWildcardComponentTests() {
        // Forces the shared parse, so the wildcard list is filled before it is returned.
        getExplicitComponentTests();
        return wildcards;
    }

    static Visibility visibility(StyleElement e) {
        // The value is trimmed and upper-cased to match the enum constant names, so visibility="
        // public " gives PUBLIC; a value naming no constant makes valueOf throw
        // IllegalArgumentException.
        return Visibility.valueOf(e.getAttributeValue("", "visibility").trim().toUpperCase());
    }

    // names: "*", "p:*", "*:local" (wildcards), "name" or "name#arity" (explicit); shared with xsl:accept
    static void parseTests(StyleElement e, Set<ComponentTest> explicit, List<ComponentTest> wildcards) {
        String comp = e.getAttributeValue("", "component").trim();
        // -1 stands for any component kind.
        int kind = comp.equals("*") ? -1 : getXSLFingerprint(comp);
        NamePool pool = e.getConfiguration().getNamePool();
        // Tokens are separated by whitespace. For example, names="f:* *:id g:sum#2 total" yields a
        // namespace wildcard, a local-name wildcard, an explicit test for g:sum with arity 2, and
        // one for total with arity -1; an empty token adds nothing.
        for (String n : e.getAttributeValue("", "names").trim().split("\\s+")) {
            if (n.equals("*")) {
                wildcards.add(new ComponentTest(kind, new NodeTest(), -1));
            } else if (n.endsWith(":*") || n.startsWith("*:")) {
                boolean ns = n.endsWith(":*");
                // For p:* the prefix is resolved to its namespace URI and compared with each
                // name's URI; for *:local, the text after the first two characters is compared
                // with each local part.
                String part = ns ? e.getURIForPrefix(n.substring(0, n.length() - 2)) : n.substring(2);
                wildcards.add(new ComponentTest(kind, new NodeTest() {
                    @Override
                    public boolean matches(StructuredQName q) {
                        return (ns ? q.getURI() : q.getLocalPart()).equals(part);
                    }
                }, -1));
            } else if (!n.isEmpty()) {
                int h = n.indexOf('#');
                String lex = h < 0 ? n : n.substring(0, h);
                int c = lex.indexOf(':');
                // A name without a prefix gets no namespace, and a prefix with no binding also
                // falls back to the empty namespace.
                String uri = c < 0 ? "" : e.getURIForPrefix(lex.substring(0, c));
                StructuredQName q = new StructuredQName(c < 0 ? "" : lex.substring(0, c), uri == null ? "" : uri, lex.substring(c + 1));
                explicit.add(new ComponentTest(kind, new NameTest(Type.ELEMENT, new FingerprintedQName(q, pool), pool),
                        h < 0 ? -1 : Integer.parseInt(n.substring(h + 1))));
            }
        }
    }
}
