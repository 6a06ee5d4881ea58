package com.welromex.ee.optim;

import static org.junit.jupiter.api.Assertions.*;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.Choose;
import net.sf.saxon.expr.parser.*;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.Item;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;

class SwitchTest {
    Configuration config = new Configuration();
    OptimizerEE opt = new OptimizerEE(config);
    LetExpression x = new LetExpression(), y = new LetExpression();

    static Literal s(String v) { return Literal.makeLiteral(new StringValue(v)); }
    Expression eq(Expression rhs) { return new ValueComparison(new LocalVariableReference(x), Token.FEQ, rhs); }
    Expression eq(String v) { return eq(s(v)); }

    Choose choose(Expression... conditions) {
        Expression[] actions = new Expression[conditions.length];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = s("#" + i);
        }
        Choose c = new Choose(conditions, actions);
        c.setRetainedStaticContext(new RetainedStaticContext(config));
        return c;
    }

    String run(Expression e, String subject) throws XPathException {
        XPathContextMajor c = new XPathContextMajor(config);
        c.setLocalVariable(0, subject == null ? EmptySequence.getInstance() : new StringValue(subject));
        StringBuilder out = new StringBuilder();
        c.setReceiver(new SequenceReceiver(null) {
            public void append(Item i, Location loc, int p) { out.append(i.getStringValue()); }
        });
        Item[] items = {e.evaluateItem(c), e.iterate(c).next()};
        e.process(c);
        return items[0] + " " + items[1] + " " + out;
    }

    @Test
    void J20_switchPicksTheSameBranch() throws XPathException {
        Choose c = choose(eq("a"), new OrExpression(eq("b"), eq("c")), eq("d"), eq("e"), Literal.makeLiteral(BooleanValue.TRUE));
        Expression sw = opt.trySwitch(c);
        assertInstanceOf(SwitchExpression.class, sw);
        String[][] cases = {{"c", "#1"}, {"e", "#3"}, {"z", "#4"}, {null, "#4"}};
        for (Expression e : new Expression[]{c, sw, sw.copy(new RebindingMap())}) {
            for (String[] t : cases) {
                assertEquals(t[1] + " " + t[1] + " " + t[1], run(e, t[0]));
            }
        }
        assertEquals(BuiltInAtomicType.STRING, sw.getItemType());
        sw = opt.trySwitch(choose(eq("a"), eq("b"), eq("c"), eq("d")));
        assertEquals("null null ", run(sw, "z"));
        assertEquals(StaticProperty.ALLOWS_ZERO_OR_ONE, sw.getCardinality());
    }

    @Test
    void exportWritesCasesAndNonCodepointCollation() throws XPathException {
        ExpressionPresenter out = new ExpressionPresenter();
        opt.trySwitch(choose(eq("a"), eq("b"), eq("c"), eq("d"), Literal.makeLiteral(BooleanValue.TRUE))).export(out);
        String lit = "<atomic val=\"[#a-d0-4]+\" type=\"xs:string\"/>", html = "http://www.w3.org/2005/xpath-functions/collation/html-ascii-case-insensitive";
        assertTrue(out.toString().matches("<switch><LocalVariableReference role=\"value\"/>(<case>" + lit + "<literal>" + lit
                + "</literal></case>){4}<literal role=\"default\"><atomic val=\"#4\".*"), out.toString());
        Choose c = choose(eq("a"), eq("b"), eq("c"), eq("d"));
        c.setRetainedStaticContext(new RetainedStaticContext(config, html));
        opt.trySwitch(c).export(out = new ExpressionPresenter());
        assertTrue(out.toString().startsWith("<switch coll=\"" + html + "\">"), out.toString());
    }

    @Test
    void refusedShapesStayAChoose() {
        Expression d = eq(Literal.makeLiteral((Item) CalendarValue.parse("2020-01-01", BuiltInAtomicType.DATE)));
        Expression[] last = {null, new GeneralComparison(new LocalVariableReference(x), Token.EQUALS, s("d")),
                new ValueComparison(new LocalVariableReference(y), Token.FEQ, s("d")), eq(Literal.makeLiteral(new Int64Value(4))),
                eq(new LocalVariableReference(y)), eq(Literal.makeLiteral(new StringValue("k") {
                    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator coll, int tz) { return null; }
                }))};
        for (Expression e : last) {
            Choose c = e == null ? choose(eq("a"), eq("b"), eq("c")) : choose(eq("a"), eq("b"), eq("c"), e);
            assertSame(e == last[5] ? null : c, opt.trySwitch(c));
        }
        Choose c = choose(d, d, d, d);
        assertSame(c, opt.trySwitch(c));
    }
}
