/*
 * Checks how OptimizerEE rewrites general comparisons and or-chains of equality tests. Each
 * expression is made the action of a let and evaluated through that let, both before and after the
 * rewrite. The boolean must not change. The rewritten class is then checked: an indexed lookup, a
 * SystemFunctionCall lookup, GeneralComparisonEE, or the original expression unchanged.
 */
package com.welromex.ee.optim;

import static net.sf.saxon.expr.parser.Token.*;
import static net.sf.saxon.type.BuiltInAtomicType.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.parser.*;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.*;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;

class ComparisonRewritesTest {
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    private final XPathContext ctx = new XPathContextMajor(config);
    private final OptimizerEE opt = new OptimizerEE(config);
    private final ExpressionVisitor vis = new ExpressionVisitor(new StaticContext() {
        public String getDefaultCollationName() { return null; }
        public KeyManager getKeyManager() { return null; }
        public RetainedStaticContext makeRetainedStaticContext() { return new RetainedStaticContext(config); }
    });
    private final LetExpression a = let(INTEGER, i(2));
    /**
     * MAP is the class expected when a comparison becomes a lookup call.
     */
    private static final Class<?> EE = GeneralComparisonEE.class, MAP = SystemFunctionCall.class;

    private static Literal lit(Item... items) { return new Literal(new SequenceExtent(List.of(items))); }
    private static IntegerValue i(long v) { return new IntegerValue(v); }
    private static Literal s(String v) { return lit(new StringValue(v)); }
    private static Expression ref(Binding b) { return new LocalVariableReference(b); }
    private static GeneralComparison eq(Expression x, Expression y) { return new GeneralComparison(x, EQUALS, y); }
    private static OrExpression or(Expression x, Expression y, Expression z) { return new OrExpression(new OrExpression(x, y), z); }
    private static Expression ve(LetExpression v, AtomicValue x) { return new ValueComparison(ref(v), FEQ, lit(x)); }

    /**
     * Returns the first n single-letter strings from "a" to "i". str(9) gives all nine.
     */
    private static Item[] str(int n) { return "abcdefghi".chars().limit(n).mapToObj(c -> new StringValue("" + (char) c)).toArray(Item[]::new); }

    private static LetExpression let(ItemType type, Item... values) {
        var let = new LetExpression();
        let.setSequence(lit(values));
        let.setRequiredType(new SequenceType(type, StaticProperty.ALLOWS_ZERO_OR_MORE));
        return let;
    }

    private boolean run(Expression e) throws Exception {
        // Climbs to the topmost parent, so the enclosing let binds its variable before the
        // comparison inside it is evaluated.
        return e.getParentExpression() != null ? run(e.getParentExpression()) : e.effectiveBooleanValue(ctx);
    }

    private Expression rw(LetExpression let, Expression e, Class<?> kind) throws Exception {
        let.setAction(e);
        boolean before = run(e);
        // Or-chains go through tryGeneralComparison and single comparisons through
        // optimizeGeneralComparison. The result then replaces the let's action so that run reaches
        // it through its parent.
        Expression r = e instanceof OrExpression o ? opt.tryGeneralComparison(vis, null, o)
                : opt.optimizeGeneralComparison(vis, (GeneralComparison) e, false, null);
        let.setAction(r);
        assertEquals(before, run(r));
        return (Expression) assertInstanceOf(kind, r);
    }

    @Test
    void J18_comparisonRewrites() throws Exception {
        var v = new LetExpression();
        v.setSequence(lit(str(3)));
        // Marking the variable as indexed turns "c" = $v into an IndexedLookupExpression.
        v.setIndexedVariable();
        rw(v, eq(s("c"), ref(v)), IndexedLookupExpression.class);
        // Nine strings on one side give the MAP form. With eight strings, in the next test, the
        // comparison stays a GeneralComparisonEE.
        rw(a, eq(s("j"), lit(str(9))), MAP);
        // $a = 1 or $a = 2 or $a = 3 merges into one comparison whose right side is the block (1,
        // 2, 3).
        Expression g = rw(a, or(eq(ref(a), lit(i(1))), eq(ref(a), lit(i(2))), eq(ref(a), lit(i(3)))), EE);
        assertEquals(new Block(new Expression[]{lit(i(1)), lit(i(2)), lit(i(3))}), ((BinaryExpression) g).getRhsExpression());
    }

    @Test
    void mapOnlyForMoreThanEightItems() throws Exception {
        var v = let(STRING, new StringValue("i"));
        Expression g = rw(v, eq(ref(v), lit(str(8))), EE);
        // Optimizing the eight-item GeneralComparisonEE again returns the very same object.
        assertSame(g, opt.optimizeGeneralComparison(vis, (GeneralComparison) g.optimize(vis, null), false, null));
        v = let(UNTYPED_ATOMIC, new UntypedAtomicValue("09"));
        // Untyped "09" against nine integers does take the MAP form, and evaluates the same as
        // before.
        rw(v, eq(lit(i(1), i(2), i(3), i(4), i(5), i(6), i(7), i(8), i(9)), ref(v)), MAP);
    }

    @Test
    void mapRefusals() throws Exception {
        Item[] items = str(9);
        // A date or a text node among the nine items keeps the comparison out of the MAP form.
        for (Item x : List.of((Item) CalendarValue.parse("2020-01-01", DATE), new SimpleNode(Type.TEXT, null, "i", null))) {
            items[8] = x;
            rw(a, eq(s("b"), lit(items)), EE);
        }
        var gc = eq(s("I"), lit(str(9)));
        // A non-default collation also keeps the MAP form away, even though the comparison is
        // still evaluated and checked.
        gc.setAtomicComparer(new GeneralAtomicComparer(config.getCollation(
                "http://www.w3.org/2005/xpath-functions/collation/html-ascii-case-insensitive"), 0));
        rw(a, gc, EE);
    }

    @Test
    void orGroupingRules() throws Exception {
        OrExpression e = or(eq(ref(a), lit(i(1))), eq(ref(a), lit(i(2))), eq(s("b"), s("c")));
        // The third test compares different operands, so only the first two merge and a new
        // OrExpression comes back.
        assertNotSame(e, rw(a, e, OrExpression.class));
        // Chains of eq value comparisons merge too, into GeneralComparisonEE.
        rw(a, or(ve(a, i(1)), ve(a, i(2)), ve(a, i(3))), EE);
        var u = let(UNTYPED_ATOMIC);
        // With an untyped variable, neither integer nor string constants let the chain merge, and
        // the same object is returned.
        for (AtomicValue x : List.of(i(1), new StringValue("1"))) {
            e = or(ve(u, x), ve(u, x), ve(u, x));
            assertSame(e, opt.tryGeneralComparison(vis, null, e));
        }
    }
}
