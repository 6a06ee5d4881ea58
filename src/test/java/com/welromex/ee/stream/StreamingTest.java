/*
 * Tests streaming execution. run builds a minimal stylesheet package and a controller context that
 * writes into a capturing Sink. It adds a mode with one template that matches item, then streams
 * an XML string through the streaming transformer. Other tests drive TypedValueFeed directly to
 * check how typed values are built from streamed text, the order in which nested selected parents
 * are emitted, rollback, and the rejection of function items. The sink keeps text in out and
 * appended items in items for the assertions.
 */
package com.welromex.ee.stream;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.UserSimpleType;
import com.welromex.ee.stream.feed.DecomposingFeed;
import com.welromex.ee.stream.feed.TypedValueFeed;
import com.welromex.ee.stream.om.FleetingParentNode;
import com.welromex.ee.trans.ModeEE;
import com.welromex.trans.GlobalContextRequirementPE;
import com.welromex.xslt3.instruct.Accumulator;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.Controller;
import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sender;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NameTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trans.Visibility;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;
import org.junit.jupiter.api.Test;

class StreamingTest {
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    private final StringBuilder out = new StringBuilder();
    private final List<Item> items = new ArrayList<>();
    /**
     * Appended items are recorded and then forwarded; character events only accumulate text in
     * out.
     */
    private final Sink sink = new Sink(null) {
        public void append(Item i, Location l, int p) throws XPathException {
            items.add(i);
            super.append(i, l, p);
        }
        public void characters(CharSequence s, Location l, int p) { out.append(s); }
    };
    /**
     * Shared with run, so a test can set global accumulators before streaming starts.
     */
    private final GlobalContextRequirementPE gcr = new GlobalContextRequirementPE();
    private XPathContextMajor context;

    private NodeTestPattern match(String name) {
        return new NodeTestPattern(new NameTest(Type.ELEMENT, new NoNamespaceName(name), null));
    }

    /**
     * The order matters: the stylesheet and context exist before the mode is set up, and the mode
     * is complete before Sender starts streaming. A null modeAccs is allowed.
     */
    private void run(Expression body, List<Accumulator> modeAccs, String xml) throws XPathException {
        StylesheetPackage pack = new StylesheetPackage(config);
        PreparedStylesheet ps = new PreparedStylesheet(config);
        ps.setTopLevelPackage(pack);
        ps.setGlobalContextRequirement(gcr);
        context = new Controller(config, ps).newXPathContext();
        context.setReceiver(sink);
        ModeEE mode = new ModeEE(new StructuredQName("", "", "m"), null);
        mode.setDeclaringComponent(new Component(mode, Visibility.PUBLIC, pack));
        mode.setAccumulators(modeAccs);
        TemplateRule rule = new TemplateRule();
        rule.setMatchPattern(match("item"));
        rule.setBody(body);
        mode.addRule(rule);
        // Events go straight from the parser into the streaming transformer, which applies the
        // mode to the document.
        Sender.send(new StreamSource(new StringReader(xml)), config.makeStreamingTransformer(context, mode), new ParseOptions());
    }

    @Test
    void J13_streamingTransformation() throws Exception {
        // The body writes "<" and then the atomized item, so the item containing B and b/C gives
        // "<BC".
        Expression[] body = {new Literal(new StringValue("<")), new Atomizer(new ContextItemExpression())};
        run(new Block(body), null, "<list><item>A</item>x<item>B<b>C</b></item><!--c--></list>");
        // Text between items ("x") comes through as it is, and the comment adds nothing.
        assertEquals("<Ax<BC", out.toString());
    }

    @Test
    void accumulatorsOfTheModeReplaceTheGlobalOnes() throws Exception {
        Accumulator a = new Accumulator(null, Literal.makeEmptySequence()), b = new Accumulator(null, Literal.makeEmptySequence());
        for (Accumulator x : List.of(a, b)) {
            Expression[] add = {new LocalVariableReference(x), new ContextItemExpression()};
            // Each rule appends the current item to the accumulator's value, so its length counts
            // the matched items.
            x.getRules().add(new Accumulator.Rule(match("item"), new Block(add), x == b));
        }
        // b is registered globally, a only through the mode.
        gcr.setAccumulators(List.of(b));
        // With a mode list, only a is computed and b is null. With no list, the global b is used
        // and a stays null. Either way, two items give length 2.
        for (boolean modeList : new boolean[]{true, false}) {
            run(new ContextItemExpression(), modeList ? List.of(a) : null, "<list><item/><item/></list>");
            AccumulatorManagerEE m = (AccumulatorManagerEE) context.getController().getAccumulatorManager();
            assertEquals(2, m.getValue(modeList ? a : b).getLength());
            assertNull(m.getValue(modeList ? b : a));
        }
        LetExpression n = new LetExpression();
        n.setSequence(new Literal(new StringValue("n")));
        n.setAction(new Block(new Expression[]{new LocalVariableReference(a), new LocalVariableReference(n)}));
        // The new rule binds its own local variable and still adds one value per item, so three
        // items give length 3.
        a.getRules().set(0, new Accumulator.Rule(match("item"), n, false));
        run(new ContextItemExpression(), List.of(a), "<list><item/><item/><item/></list>");
        assertEquals(3, ((AccumulatorManagerEE) context.getController().getAccumulatorManager()).getValue(a).getLength());
    }

    @Test
    void J14_streamedAtomization() throws Exception {
        TypedValueFeed feed = new TypedValueFeed(new DecomposingFeed(sink), context);
        // The returned receiver collects the text of an integer-typed parent until it ends.
        Receiver gatherer = feed.startSelectedParentNode(new FleetingParentNode(BuiltInAtomicType.INTEGER));
        // Appended while the parent is open, so it is held back to keep document order; items is
        // still empty at the next check.
        feed.append(new StringValue("b"));
        gatherer.characters("1", null, 0);
        gatherer.characters("2", null, 0);
        assertTrue(items.isEmpty());
        // Ending the parent emits 12, built from "1" and "2", and then the held "b"; the text node
        // appended later becomes untyped atomic "c".
        feed.endSelectedParentNode();
        feed.append(new SimpleNode(Type.TEXT, null, "c", null));
        assertEquals(List.of("12", "b", "c"), items.stream().map(Item::getStringValue).toList());
        assertInstanceOf(UntypedAtomicValue.class, items.get(2));
        assertInstanceOf(IntegerValue.class, items.get(0));
        SimpleNode nilled = new SimpleNode(Type.ELEMENT, null, null, null);
        nilled.setSchemaType(BuiltInAtomicType.INTEGER);
        // The xsi:nil="true" attribute marks the element as nilled, so appending it adds no items;
        // items 3 to 6 come only from the list and union values.
        new SimpleNode(Type.ATTRIBUTE, new FingerprintedQName("xsi", "http://www.w3.org/2001/XMLSchema-instance", "nil"), "true", nilled);
        feed.append(nilled);
        UserSimpleType list = new UserSimpleType(null, -1, 0), union = new UserSimpleType(null, -1, 0);
        list.setBaseType(null, UserSimpleType.LIST);
        list.getMemberTypes().add(BuiltInAtomicType.INTEGER);
        union.setBaseType(null, UserSimpleType.UNION);
        union.getMemberTypes().addAll(List.of(BuiltInAtomicType.INTEGER, BuiltInAtomicType.STRING));
        for (UserSimpleType t : List.of(list, union)) {
            // The list value " 1 2\n3 " splits on whitespace into 1, 2 and 3. The union value "09"
            // yields 9, so it was typed as an integer rather than a string.
            feed.startSelectedParentNode(new FleetingParentNode(t)).characters(t == list ? " 1 2\n3 " : "09", null, 0);
            feed.endSelectedParentNode();
        }
        assertEquals("[1, 2, 3, 9]", items.subList(3, 7).toString());
    }

    @Test
    void feedOrderRollbackAndFunctionItems() throws Exception {
        TypedValueFeed feed = new TypedValueFeed(new DecomposingFeed(sink), context);
        // Two selected parents are opened, one nested inside the other, both untyped.
        Receiver outer = feed.startSelectedParentNode(new FleetingParentNode(Untyped.getInstance()));
        Receiver inner = feed.startSelectedParentNode(new FleetingParentNode(Untyped.getInstance()));
        outer.characters("old", null, 0);
        // The rollback discards the pending "old", so only later text counts.
        feed.rollback();
        outer.characters("o", null, 0);
        inner.characters("i", null, 0);
        feed.endSelectedParentNode();
        // Ending the inner parent emits nothing while the outer one is still open.
        assertEquals("", out.toString());
        feed.endSelectedParentNode();
        // Once the outer parent ends, its text comes first, then the inner text.
        assertEquals("oi", out.toString());
        // A function item cannot be atomized, so appending one fails with FOTY0013.
        XPathException e = assertThrows(XPathException.class, () -> feed.append(new CallableFunction(0, null, null)));
        assertEquals("FOTY0013", e.getErrorCode());
    }
}
