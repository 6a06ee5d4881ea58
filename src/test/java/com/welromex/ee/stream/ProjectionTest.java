/*
 * Tests document projection by building a path expression by hand, anchored at the root. The root
 * of its path map drives a Projector that filters a parsed XML stream into a tree Builder. The
 * built tree is then rendered as a compact string and compared with the expected shape. Each
 * namespace binding that passes through the projector is recorded in a shared buffer, so a test
 * can check which declarations are replayed. Other checks cover the timing report and the case
 * where a path has no projector.
 */
package com.welromex.ee.stream;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.optim.XQueryExpressionEE;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Sender;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.SlashExpression;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.Int64Value;
import org.junit.jupiter.api.Test;

class ProjectionTest {
    /**
     * A new instance is created for each test, so the timing property set in one test does not
     * reach the others.
     */
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    /**
     * Appended to by every project call in the same test, in the order the projector emits
     * bindings.
     */
    private final StringBuilder bindings = new StringBuilder();

    private static Expression step(String step) {
        // A leading "@" selects the attribute axis, a "descendant::" prefix selects the descendant
        // axis, and anything else is a child step.
        int axis = step.startsWith("@") ? AxisInfo.ATTRIBUTE : step.startsWith("descendant::") ? AxisInfo.DESCENDANT : AxisInfo.CHILD;
        // The greedy pattern strips everything up to the last colon or at sign, so
        // "descendant::item" gives "item" and "@id" gives "id".
        return new AxisExpression(axis, new NameTest(axis == AxisInfo.ATTRIBUTE ? Type.ATTRIBUTE : Type.ELEMENT,
                new NoNamespaceName(step.replaceAll(".*[:@]", "")), null));
    }

    /**
     * Steps nest to the left, so query(a, b) is ((/)/a)/b; the wrapper is needed only to obtain
     * its path map.
     */
    private static XQueryExpressionEE query(Expression... steps) throws XPathException {
        Expression e = new RootExpression();
        for (Expression s : steps) {
            e = new SlashExpression(e, s);
        }
        return new XQueryExpressionEE(e, null, false);
    }

    private String project(String xml, Expression... steps) throws XPathException {
        Builder builder = new Builder(config.makePipelineConfiguration());
        // The projector sits in front of the builder and forwards only retained events; the proxy
        // logs each namespace binding as "prefix=uri " before passing it on.
        Projector projector = new Projector(query(steps).getPathMap().getContextDocumentRoot(), new ProxyReceiver(builder) {
            public void namespace(NamespaceBinding ns, int props) throws XPathException {
                bindings.append(ns.getPrefix() + "=" + ns.uri() + " ");
                super.namespace(ns, props);
            }
        });
        // The pipeline configuration must be set before Sender.send, which starts pushing events
        // at once.
        projector.setPipelineConfiguration(builder.getPipelineConfiguration());
        Sender.send(new StreamSource(new StringReader(xml)), projector, new ParseOptions());
        return show(builder.getCurrentRoot());
    }

    private static String show(NodeInfo node) {
        int kind = node.getNodeKind();
        // A text node prints its value with no brackets; an attribute prints "@name()" without its
        // value. The document node has an empty local name, so the whole tree is wrapped in a bare
        // "(...)".
        StringBuilder sb = new StringBuilder(kind == Type.TEXT ? node.getStringValue() : (kind == Type.ATTRIBUTE ? "@" : "") + node.getLocalPart() + "(");
        // Attributes are listed before children; for example <price>5<b>x</b></price> renders as
        // "price(5b(x))".
        for (int axis : new int[]{AxisInfo.ATTRIBUTE, AxisInfo.CHILD}) {
            var it = node.iterateAxis(axis);
            for (NodeInfo n; (n = (NodeInfo) it.next()) != null; ) {
                sb.append(show(n));
            }
        }
        return sb.append(kind == Type.TEXT ? "" : ")").toString();
    }

    @Test
    void J12_documentProjection() throws XPathException {
        // The timing feature writes statistics to System.err, so the stream is captured here and
        // restored in finally even when an assertion fails.
        config.setConfigurationProperty("http://saxon.sf.net/feature/timing", "true");
        PrintStream err = System.err;
        ByteArrayOutputStream stats = new ByteArrayOutputStream();
        System.setErr(new PrintStream(stats));
        try {
            // The predicate is not applied: both items stay, along with @id and each price with
            // its whole content. Attribute n, element n and the whitespace between the items are
            // dropped.
            assertEquals("(doc(item(@id()price(5b(x)))item(price(7))))", project("<doc><item n='a' id='1'><n>A</n><price>5<b>x</b></price></item> <item><price>7</price></item></doc>",
                    step("doc"), new FilterExpression(step("item"), step("@id")), step("price")));
            // Everything below a selected element is kept, so all 99 nested a elements survive: 99
            // closing brackets come from the elements and one from the document.
            assertEquals("(" + "a(".repeat(99) + ")".repeat(100), project("<a>".repeat(99) + "</a>".repeat(99), step("a")));
        } finally {
            System.setErr(err);
        }
        assertTrue(stats.toString().contains("reduction"));
    }

    @Test
    void namespaceReplay() throws XPathException {
        // The wrapping r, s and t elements are dropped, but each retained item replays its
        // in-scope bindings. The inner a=A2 hides the outer a=A1 for the first item.
        assertEquals("(item()item())", project("<r xmlns:a='A1' xmlns:b='B'><s xmlns:a='A2'><item/></s><t><item/></t></r>", step("descendant::item")));
        assertEquals("b=B a=A2 a=A1 b=B ", bindings.toString());
    }

    @Test
    void descendantArcsStayLive() throws XPathException {
        // Selects descendant::item[price = 2]/@id. Element n, element x and the text "t" are
        // dropped. The price subtree, including b, is kept for the comparison, and item 3 stays
        // nested under item 2 because the descendant arc still matches below an item that has
        // already matched.
        Expression price = new GeneralComparison(step("price"), Token.EQUALS, new Literal(new Int64Value(2)));
        assertEquals("(item(@id()price(1b()))item(@id()price(2)item(@id())))",
                project("<r><item id='1'><price>1<b/></price><n/></item><x y='1'><item id='2'><price>2</price><item id='3'/></item>t</x></r>",
                        new FilterExpression(step("descendant::item"), price), step("@id")));
    }

    @Test
    void upwardPathsLeaveNoProjector() throws XPathException {
        // The path /doc/.. uses the parent axis, and for it no projector is returned.
        assertNull(config.makeDocumentProjector(query(step("doc"), new AxisExpression(AxisInfo.PARENT, null))));
    }
}
