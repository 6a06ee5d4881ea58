/*
 * Checks trySwitch, which turns a Choose whose branches test $x eq against string literals into a
 * SwitchExpression. It also checks the shapes of Choose that it leaves alone. choose builds the
 * conditional with one action "#i" per branch, and run evaluates it three ways with the subject in
 * slot 0. The converted form must pick the same branch as the original, its copies and its export,
 * and must honour a non-default collation.
 */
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
    /**
     * The LetExpression is used only as the binding that every $x reference points at; run fills
     * its slot 0.
     */
    LetExpression x = new LetExpression();

    static Literal s(String v) { return Literal.makeLiteral(new StringValue(v)); }
    Expression eq(Expression rhs) { return new ValueComparison(new LocalVariableReference(x), Token.FEQ, rhs); }

    /**
     * The first n conditions are $x eq "a", "b", "c", "d" in that order, and n must not exceed 4.
     * Any extra conditions follow, and branch i always returns "#i".
     */
    Choose choose(int n, Expression... more) {
        Expression[] conditions = new Expression[n + more.length], actions = new Expression[conditions.length];
        for (int i = 0; i < conditions.length; i++) {
            conditions[i] = i < n ? eq(s("abcd".charAt(i) + "")) : more[i - n];
            actions[i] = s("#" + i);
        }
        Choose c = new Choose(conditions, actions);
        c.setRetainedStaticContext(new RetainedStaticContext(config));
        return c;
    }

    /**
     * A null subject becomes the empty sequence. The result joins evaluateItem, the first item
     * from iterate, and the text that process pushed, so one branch value v reads "v v v".
     */
    String run(Expression e, String subject) throws XPathException {
        XPathContextMajor c = new XPathContextMajor(config);
        c.setLocalVariable(0, subject == null ? EmptySequence.getInstance() : new StringValue(subject));
        StringBuilder out = new StringBuilder();
        c.setReceiver(new SequenceReceiver(null) {
            public void append(Item i, Location loc, int p) { out.append(i.getStringValue()); }
        });
        // Both pull-mode results are taken before process runs, so the receiver's buffer holds
        // only the push-mode output.
        Item[] items = {e.evaluateItem(c), e.iterate(c).next()};
        e.process(c);
        return items[0] + " " + items[1] + " " + out;
    }

    @Test
    void J20_switchPicksTheSameBranch() throws XPathException {
        // The OrExpression becomes branch 4 with two keys, "e" and "f". The literal true is branch
        // 5, which acts as the default.
        Choose c = choose(4, new OrExpression(eq(s("e")), eq(s("f"))), Literal.makeLiteral(BooleanValue.TRUE));
        Expression sw = opt.trySwitch(c);
        // For example, "f" fails the four equality tests and matches branch 4, while "z" and the
        // empty subject both fall through to the default "#5".
        String[][] cases = {{"b", "#1"}, {"f", "#4"}, {"z", "#5"}, {null, "#5"}};
        // The original Choose, the switch and a copy of the switch must all agree on every case.
        for (Expression e : new Expression[]{c, sw, sw.copy(new RebindingMap())}) {
            for (String[] t : cases) {
                assertEquals(t[1] + " " + t[1] + " " + t[1], run(e, t[0]));
            }
        }
        assertEquals(BuiltInAtomicType.STRING, sw.getItemType());
        ExpressionPresenter out = new ExpressionPresenter();
        sw.export(out);
        // The export holds six cases with keys a to f, since the or branch adds two, followed by
        // the default literal.
        assertTrue(out.toString().matches("<switch><LocalVariableReference role=\"value\"/>(<case><atomic val=\"[a-f]\".*?</case>){6}<literal role=\"default\">.*"), out.toString());
        String html = "http://www.w3.org/2005/xpath-functions/collation/html-ascii-case-insensitive";
        c = choose(4);
        // The case-insensitive HTML collation is set as the default, and the switch keeps it in
        // the coll attribute of its export.
        c.setRetainedStaticContext(new RetainedStaticContext(config, html, null));
        sw = opt.trySwitch(c);
        // Without a default branch, a subject that matches no case gives null from both pull calls
        // and nothing when pushed.
        assertEquals("null null ", run(sw, "z"));
        assertEquals(StaticProperty.ALLOWS_ZERO_OR_ONE, sw.getCardinality());
        sw.export(out = new ExpressionPresenter());
        assertTrue(out.toString().startsWith("<switch coll=\"" + html + "\">"), out.toString());
        LetExpression y = new LetExpression(), copy;
        y.setSequence(s("Y"));
        // Every case action is replaced by a reference to y, and the copied let is moved to slot 1
        // so that it does not collide with the subject in slot 0.
        y.setAction(sw = opt.trySwitch(choose(4)));
        ((SwitchExpression) sw).getCaseMap().values().forEach(o -> o.setChildExpression(new LocalVariableReference(y)));
        (copy = (LetExpression) y.copy(new RebindingMap())).setSlotNumber(1);
        // All three results are "Y", so the copy's references were rebound to the copied let and
        // read its slot.
        assertEquals("Y Y Y", run(copy, "a"));
    }

    /**
     * Each of these Choose shapes is returned unchanged: only three cases, date keys, a general
     * comparison, a context-item subject, an integer mixed with strings, and a key that is not a
     * literal.
     */
    @Test
    void refusedShapesStayAChoose() {
        Expression d = eq(Literal.makeLiteral((Item) CalendarValue.parse("2020-01-01", BuiltInAtomicType.DATE)));
        for (Choose c : new Choose[]{choose(3), choose(0, d, d, d, d), choose(3, new GeneralComparison(new LocalVariableReference(x), Token.EQUALS, s("d"))),
                choose(3, new ValueComparison(new ContextItemExpression(), Token.FEQ, s("d"))), choose(3, eq(Literal.makeLiteral(new Int64Value(4)))),
                choose(3, eq(new ContextItemExpression()))}) {
            assertSame(c, opt.trySwitch(c));
        }
        // When a key's comparison key is null, trySwitch returns null instead of the Choose.
        assertNull(opt.trySwitch(choose(3, eq(Literal.makeLiteral(new StringValue("k") {
            public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator coll, int tz) { return null; }
        })))));
    }
}
