/*
 * Tests indexed evaluation in several forms: IndexedValue lookups through findItems, closures from
 * makeClosure, filters rewritten as IndexedFilterExpression, and path filters turned into key
 * lookups. The helpers build for loops over literals and a small tree with r at the top and three
 * i children whose k attributes are 1, 2, 1. Every rewrite is checked by comparing the items
 * produced before and after on the shared context.
 */
package com.welromex.ee.optim;

import static net.sf.saxon.expr.parser.Token.EQUALS;
import static net.sf.saxon.om.AxisInfo.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.parser.*;
import net.sf.saxon.lib.*;
import net.sf.saxon.om.*;
import net.sf.saxon.pattern.*;
import net.sf.saxon.trace.*;
import net.sf.saxon.trans.*;
import net.sf.saxon.tree.iter.*;
import net.sf.saxon.tree.simple.*;
import net.sf.saxon.type.*;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class IndexingTest {
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    private final XPathContext ctx = new XPathContextMajor(config);
    private final OptimizerEE opt = new OptimizerEE(config);
    private final KeyManager keys = new KeyManager();
    /**
     * The static context supplies the default collation and the shared KeyManager, whose key
     * definitions are counted later.
     */
    private final ExpressionVisitor visitor = new ExpressionVisitor(new StaticContext() {
        public String getDefaultCollationName() { return new RetainedStaticContext(config).getDefaultCollationName(); }
        public KeyManager getKeyManager() { return keys; }
        public RetainedStaticContext makeRetainedStaticContext() { return null; }
    });

    private static Literal lit(Item... items) { return new Literal(new SequenceExtent(List.of(items))); }
    private static IntegerValue i(long v) { return new IntegerValue(v); }
    private static Expression dot() { return new ContextItemExpression(); }
    private static Expression ref(Binding b) { return new LocalVariableReference(b); }
    private static FilterExpression fe(Expression e, Expression p) { return new FilterExpression(e, p); }
    private static GeneralComparison gc(Expression a, int op, Expression b) { return new GeneralComparison(a, op, b); }
    private static void assertCode(String code, Executable e) { assertEquals(code, assertThrows(XPathException.class, e).getErrorCode()); }

    private List<Item> items(Expression e) throws Exception {
        List<Item> s = new ArrayList<>();
        SequenceIterator it = e.iterate(ctx);
        for (Item x; (x = it.next()) != null; s.add(x));
        return s;
    }

    private List<String> find(boolean g, boolean first, Item[] items, Item... sought) throws Exception {
        // Builds an IndexedValue from the items and asks findItems for members equal to any sought
        // value. The g and first flags are passed straight through, with the default comparer.
        IndexedValue v = (IndexedValue) config.makeSequenceExtent(lit(items), 10000, ctx);
        SequenceIterator it = v.findItems(dot(), lit(sought).iterate(ctx), g, first, new GeneralAtomicComparer(null, 0), ctx);
        return items(new Literal(SequenceExtent.makeSequenceExtent(it))).stream().map(Item::getStringValue).toList();
    }

    @Test
    void J17_indexedValueAndClosures() throws Exception {
        Item[] nums = {i(1), new DecimalValue(java.math.BigDecimal.ONE), new DoubleValue(1, BuiltInAtomicType.DOUBLE), i(2)};
        assertEquals(4, ((IndexedValue) config.makeClosure(lit(nums), 10000, ctx)).getLength());
        // Integer 1, decimal 1 and double 1 all equal i(1), so three of the four members match.
        assertEquals(3, find(true, false, nums, i(1)).size());
        // With no focus set yet, iterating a closure over the context item raises XPDY0002.
        assertCode("XPDY0002", config.makeClosure(dot(), 1, ctx)::iterate);
        assertEquals("7", config.makeClosure(lit(i(7)), 2, ctx).head().getStringValue());
        FocusIterator f = new FocusTrackingIterator(lit(i(1), i(2)).iterate(ctx));
        ctx.setCurrentIterator(f);
        f.next();
        // The closure is made while the focus is at item 1, so its head is still "1" after the
        // iterator has moved on.
        Sequence c = config.makeClosure(dot(), 2, ctx);
        f.next();
        assertEquals("1", c.head().getStringValue());
        // for $v in (3, 2) return (1, 2, 2, 3)[. = $v]: a closure made for 3 reads last() after $v moved on
        ctx.setLocalVariable(0, i(3));
        ctx.setCurrentIterator(f = new FocusTrackingIterator(fe(lit(i(1), i(2), i(2), i(3)), gc(dot(), EQUALS, ref(new UserFunctionParameter()))).iterate(ctx)));
        f.next();
        // This expression reports the current iterator's length. Over (1, 2, 2, 3), one item
        // matches $v = 3 and two would match $v = 2, so "1" shows the closure kept the focus it
        // had when made.
        c = config.makeClosure(new ContextItemExpression() {
            public Item evaluateItem(XPathContext x) throws XPathException { return i(x.getCurrentIterator().getLength()); }
        }, 1, ctx);
        ctx.setLocalVariable(0, i(2));
        assertEquals("1", c.head().getStringValue());
    }

    @Test
    void comparisonRulesAndErrors() throws Exception {
        Item[] untyped = {new UntypedAtomicValue("01"), new UntypedAtomicValue("2"), new UntypedAtomicValue("1.0")};
        // Under general rules, untyped "01" and "1.0" equal the integer 1. Without them, the
        // string "01" matches only the identical text. With first set, only "01" is returned.
        // Seeking 2 and 1 returns all three in their original order.
        assertEquals(List.of("01", "1.0"), find(true, false, untyped, i(1)));
        assertEquals(List.of("01"), find(false, false, untyped, new StringValue("01")));
        assertEquals(List.of("01"), find(true, true, untyped, i(1)));
        assertEquals(List.of("01", "2", "1.0"), find(true, false, untyped, i(2), i(1)));
        // Without general rules, untyped items compared with an integer are a type error.
        assertCode("XPTY0004", () -> find(false, false, untyped, i(1)));
        // Under general rules, a string against an integer gives XPTY0004, and untyped "x", which
        // is not numeric, gives FORG0001.
        assertCode("XPTY0004", () -> find(true, false, new Item[]{new StringValue("a")}, i(1)));
        assertCode("FORG0001", () -> find(true, false, new Item[]{new UntypedAtomicValue("x")}, i(1)));
    }

    // for $v in (1, 3) return b[. = $v]
    private static FilterExpression inLoop(Expression b) {
        ForExpression loop = new ForExpression();
        loop.setSequence(lit(i(1), i(3)));
        FilterExpression f = fe(b, gc(dot(), EQUALS, ref(loop)));
        loop.setAction(f);
        return f;
    }

    private int run(Expression e, FilterExpression f) throws Exception {
        // Rewrites f, then checks that a copy is equal to the rewrite and that the export shows
        // use="left". It compares the items of e before and after the rewrite replaces f in its
        // parent, and returns the count.
        Expression r = opt.tryIndexedFilter(f, visitor, true, false);
        assertInstanceOf(IndexedFilterExpression.class, r);
        assertEquals(r, r.copy(new RebindingMap()));
        ExpressionPresenter out = new ExpressionPresenter();
        r.export(out);
        assertTrue(out.toString().contains("use=\"left\""));
        List<Item> before = items(e);
        ((Assignation) f.getParentExpression()).setAction(r);
        assertEquals(before, items(e));
        return before.size();
    }

    @Test
    void J19_indexedFilter() throws Exception {
        LetExpression let = new LetExpression();
        let.setSequence(lit(i(1), i(2), i(1), i(3)));
        FilterExpression f = inLoop(ref(let));
        let.setAction(f.getParentExpression());
        // Over $let = (1, 2, 1, 3), $v = 1 picks 1 twice and $v = 3 picks 3 once, for 3 items.
        assertEquals(3, run(let, f));
        // Slot 0 holds (3, 1), so each of 1 and 3 matches once, giving 2. The global (1, 2, 1)
        // then matches 1 twice and 3 never, also 2.
        ctx.setLocalVariable(0, lit(i(3), i(1)).getValue());
        f = inLoop(ref(new UserFunctionParameter()));
        assertEquals(2, run(f.getParentExpression(), f));
        GlobalVariable g = new GlobalVariable();
        g.init(lit(i(1), i(2), i(1)), null);
        f = inLoop(new GlobalVariableReference(g));
        assertEquals(2, run(f.getParentExpression(), f));

        let = new LetExpression();
        let.setAction(f = fe(ref(let), gc(dot(), EQUALS, lit(i(1)))));
        // When the comparand is a literal rather than the loop variable, the same filter object
        // comes back.
        assertSame(f, opt.tryIndexedFilter(f, visitor, true, false));
        // isIndexableFilter gives -1 with the context item on the right of a variable, and 0 with
        // the context item on the left against an attribute step.
        assertEquals(-1, opt.isIndexableFilter(gc(ref(let), EQUALS, dot())));
        assertEquals(0, opt.isIndexableFilter(gc(dot(), EQUALS, step(ATTRIBUTE, "k"))));
        inDoc();
        (let = new LetExpression()).setSequence(new SlashExpression(new SlashExpression(step(CHILD, "r"), step(CHILD, "i")), step(ATTRIBUTE, "k")));
        let.setAction((f = inLoop(ref(let))).getParentExpression());
        assertEquals(2, run(let, f));
    }

    private void inDoc() {
        // Builds a document holding r, which holds three i elements with k = 1, 2, 1. The document
        // becomes the context item at position 1.
        SimpleNode doc = new SimpleNode(Type.DOCUMENT, null, null, null);
        SimpleNode r = new SimpleNode(Type.ELEMENT, new NoNamespaceName("r"), null, doc);
        for (String k : "1 2 1".split(" ")) {
            new SimpleNode(Type.ATTRIBUTE, new NoNamespaceName("k"), k, new SimpleNode(Type.ELEMENT, new NoNamespaceName("i"), null, r));
        }
        ctx.setCurrentIterator(new ManualIterator(doc, 1));
    }

    private static Expression step(int axis, String name) {
        return new AxisExpression(axis, new NameTest(axis == CHILD ? Type.ELEMENT : Type.ATTRIBUTE, new NoNamespaceName(name), null));
    }

    // /r/i[@k = v] or (/r/i)[@k = v]
    private static Expression path(int v, boolean filtered) {
        Expression pred = gc(step(ATTRIBUTE, "k"), EQUALS, lit(i(v)));
        Expression r = new SlashExpression(new RootExpression(), step(CHILD, "r"));
        return filtered ? fe(new SlashExpression(r, step(CHILD, "i")), pred) : new SlashExpression(r, fe(step(CHILD, "i"), pred));
    }

    @Test
    void keyConversionReusesKeys() throws Exception {
        inDoc();
        // For both values, the rewritten filter yields the same nodes as the original.
        for (int v : List.of(1, 2)) {
            FilterExpression f = (FilterExpression) path(v, true);
            assertEquals(items(f), items(opt.tryIndexedFilter(f, visitor, true, false)));
        }
        Expression p = path(1, false);
        assertEquals(items(p), items(opt.convertPathExpressionToKey((SlashExpression) p, visitor)));
        // These conversions leave two key definitions, one of them named kk101 in the Saxon
        // namespace.
        assertEquals(2, keys.getNumberOfKeyDefinitions());
        assertNotNull(keys.getKeyDefinitionSet(new StructuredQName("", NamespaceConstant.SAXON, "kk101")));
    }

    @Test
    void positionalCase() throws Exception {
        inDoc();
        SlashExpression p = (SlashExpression) path(1, false);
        // /r/i[@k = 1] converts to a filter with the same result. A numeric predicate such as i[1]
        // is refused with null.
        assertEquals(items(p), items(opt.convertToFilterExpression(p, config.getTypeHierarchy())));
        SlashExpression first = new SlashExpression(step(CHILD, "r"), fe(step(CHILD, "i"), lit(i(1))));
        assertNull(opt.convertToFilterExpression(first, config.getTypeHierarchy()));
    }
}
