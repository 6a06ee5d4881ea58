/*
 * Tests optimizer rewrites used for streaming. optimizeCopy turns a doc()-rooted path into a
 * ForEach with a StreamInstr action, and returns null for shapes it rejects. For and quantified
 * expressions are rewritten without changing their results. Streamability checks cover templates,
 * with and without fallback, and attribute sets. A further test covers where explicit copy
 * operations are inserted. Results are evaluated in a fresh Controller context. Some tests change
 * the shared configuration, which the optimizer reads through its reference.
 */
package com.welromex.ee.stream;

import static net.sf.saxon.om.AxisInfo.*;
import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.optim.OptimizerEE;
import com.welromex.ee.packages.PrincipalStylesheetModuleEE;
import com.welromex.xslt3.instruct.*;
import java.nio.file.*;
import java.util.*;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.*;
import net.sf.saxon.pattern.*;
import net.sf.saxon.style.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamingRewritesTest {
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    private final OptimizerEE opt = new OptimizerEE(config);
    @TempDir Path dir;

    /**
     * A child-axis element step for a name with no namespace.
     */
    private static Expression el(String n) { return new AxisExpression(CHILD, new NameTest(Type.ELEMENT, new NoNamespaceName(n), null)); }

    private List<String> eval(Expression e) throws Exception {
        List<String> s = new ArrayList<>();
        SequenceIterator it = e.iterate(new Controller(config).newXPathContext());
        // Collects string values until the iterator returns null.
        for (Item x; (x = it.next()) != null; s.add(x.getStringValue()));
        return s;
    }

    private Expression copy(Expression rest) throws Exception {
        // The file content is fixed: under a, a first b with attribute k and text x, an empty b,
        // and a c that holds another b with k.
        Path f = Files.writeString(dir.resolve("d.xml"), "<a><b k=''>x</b><b/><c><b k=''/></c></a>");
        config.setConfigurationProperty("http://saxon.sf.net/feature/allow-multithreading", "true");
        Expression doc = SystemFunction.makeCall("doc", null, new Literal(new StringValue(f.toUri().toString())));
        // The doc(uri)/a/rest path is handed to optimizeCopy, which is expected to return null
        // when it cannot rewrite the path.
        return opt.optimizeCopy(null, null, new SlashExpression(new SlashExpression(doc, el("a")), rest));
    }

    @Test
    void J23_streamingCopy() throws Exception {
        // b[@*] matches only the first child b, since the other b with an attribute sits inside c;
        // hence the single result "x".
        ForEach r = (ForEach) copy(new FilterExpression(el("b"), new AxisExpression(ATTRIBUTE, null)));
        assertInstanceOf(StreamInstr.class, r.getActionExpression());
        assertEquals(List.of("x"), eval(r));
        // The union comes back in document order, b, b, c. The values are "x", "" and "", because
        // the b inside c has no text.
        assertEquals(List.of("x", "", ""), eval(copy(new VennExpression(el("c"), Token.UNION, el("b")))));
        // The relative "d.xml" resolves against the static base URI of the temporary directory.
        Expression d = SystemFunction.makeCall("doc", new RetainedStaticContext(config, null, dir.toUri().toString()), new Literal(new StringValue("d.xml")));
        Expression p = new SlashExpression(new SlashExpression(d, el("a")), el("b"));
        // The path and its copy return the same two b nodes, so the union removes the duplicates
        // and yields only "x" and "".
        assertEquals(List.of("x", ""), eval(new VennExpression(p, Token.UNION, p.copy(new RebindingMap()))));
    }

    @Test
    void nullCases() throws Exception {
        // A predicate that climbs with the parent axis, an untyped child step, a path that does
        // not start at doc() and a bare step all give null. A union with an attribute step is
        // accepted.
        assertNull(copy(new FilterExpression(el("b"), new SlashExpression(new AxisExpression(PARENT, null), el("c")))));
        assertNull(copy(new AxisExpression(CHILD, null)));
        assertNotNull(copy(new VennExpression(el("b"), Token.UNION, new AxisExpression(ATTRIBUTE, null))));
        assertNull(opt.optimizeCopy(null, null, new SlashExpression(el("a"), el("b"))));
        assertNull(opt.optimizeCopy(null, null, el("a")));
    }

    @Test
    void forAndSomeRewrites() throws Exception {
        Literal nums = new Literal(new SequenceExtent(List.of(new IntegerValue(1), new IntegerValue(2))));
        ForExpression f = new ForExpression();
        f.setSequence(nums);
        // The action $x = 2 refers to f's own range variable.
        f.setAction(new GeneralComparison(new LocalVariableReference(f), Token.EQUALS, Literal.makeLiteral(new IntegerValue(2))));
        Expression map = opt.optimizeForExpressionForStreaming(f);
        assertInstanceOf(ForEach.class, map);
        // For (1, 2) the comparison gives false, then true; the ForEach form must give the same
        // sequence.
        assertEquals(List.of("false", "true"), eval(map));
        assertEquals(eval(f), eval(map));
        QuantifiedExpression some = new QuantifiedExpression(false);
        some.setSequence(nums);
        some.setAction(f.getAction().copy(new RebindingMap()));
        // The copied action still points at f's variable, so its references are rebound to the
        // quantified expression's binding.
        ExpressionTool.rebindVariableReferences(some.getAction(), f, some);
        // Only 2 satisfies the comparison, so the result is the single boolean true.
        assertEquals(List.of("true"), eval(some));
        assertEquals(eval(some), eval(opt.optimizeQuantifiedExpressionForStreaming(some)));
        f.setAction(new ContextItemExpression());
        // With an action that is just the context item, the rewrite declines and returns the very
        // same instance.
        assertSame(f, opt.optimizeForExpressionForStreaming(f));
        assertNull(opt.optimizeQuantifiedExpressionForStreaming(new QuantifiedExpression(true)));
    }

    @Test
    void XTSE3430AndFallback() throws Exception {
        TemplateRule rule = new TemplateRule();
        // The rule starts out declared streamable, so the check has something to reject or
        // downgrade.
        rule.setDeclaredStreamable(true);
        XSLTemplate t = new XSLTemplate();
        XSLPackage pack = new XSLPackage();
        // The template and the package share one Compilation, so later property changes reach
        // both.
        t.initialise(null, null, new Compilation(config, null), null, 1);
        pack.initialise(null, null, t.getCompilation(), null, 1);
        // Without fallback the check fails, with a message that mentions "disabled".
        XPathException e = assertThrows(XPathException.class, () -> opt.checkStreamability(t, rule));
        assertTrue(e.getMessage().contains("disabled"));
        config.setConfigurationProperty("http://saxon.sf.net/feature/streamingFallback", "true");
        // With streamingFallback set, the same check passes and clears the rule's streamable flag
        // instead.
        opt.checkStreamability(t, rule);
        assertFalse(rule.isDeclaredStreamable());
        // Both members of the block consume the input, one copy-of and one atomized step.
        Expression body = new Block(new Expression[]{new CopyOf(el("b"), true, 3, null, false), new Atomizer(el("c"))});
        AttributeSet set = new AttributeSet(new StructuredQName("", "", "s"), body);
        // An anonymous subclass initializer is used to call checkStreamability on the attribute
        // set, which fails with XTSE3430.
        e = assertThrows(XPathException.class, () -> new PrincipalStylesheetModuleEE(pack) {{ checkStreamability(set); }});
        assertEquals("XTSE3430", e.getErrorCode());
        assertTrue(e.getMessage().endsWith("\n    Block has more than one consuming operand"));
    }

    private static String shape(Expression e) {
        List<String> k = new ArrayList<>();
        e.operands().forEach(o -> k.add(shape(o.getChildExpression())));
        // Renders each expression as its class name minus "Expression", followed by its operands'
        // shapes; for example "OnEmptyExpr[CopyOf[ContextItem]]".
        return e.getClass().getSimpleName().replace("Expression", "") + (k.isEmpty() ? "" : k);
    }

    @Test
    void copyRules() throws Exception {
        Expression marked = el("b"), atomic = new Literal(new IntegerValue(1));
        // The step and the literal get the same static property bit, so the test shows that only
        // the node-returning one is wrapped.
        marked.setStaticProperty(0x100000);
        atomic.setStaticProperty(0x100000);
        Expression[] d = new Expression[6];
        // Six distinct context items, so each position in the tree can be told apart.
        Arrays.setAll(d, i -> new ContextItemExpression());
        Block top = new Block(new Expression[]{d[0], marked, atomic, new OnEmptyExpr(d[1]), new Fork(new Expression[]{d[2]}),
                new SimpleStepExpression(d[3], d[4]), new Atomizer(d[5])});
        opt.makeCopyOperationsExplicit(null, new Operand(null, top, OperandRole.SAME_FOCUS_ACTION));
        // Wrapping reaches the direct block members and the operand of OnEmptyExpr. It does not
        // reach the operands of Fork, SimpleStep or Atomizer, and the literal is left as it is.
        assertEquals("Block[CopyOf[ContextItem], CopyOf[Axis], Literal, OnEmptyExpr[CopyOf[ContextItem]], Fork[ContextItem], "
                + "SimpleStep[ContextItem, ContextItem], Atomizer[ContextItem]]", shape(top));
    }
}
