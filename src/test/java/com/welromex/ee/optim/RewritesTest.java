/*
 * Exercises three rewrites of OptimizerEE: inlining a user function call, promoting a constant
 * subexpression to a generated global variable, and replacing a document sort with a cheaper one.
 * The fields form a shared fixture that every test builds on. It holds one optimizer, a visitor
 * over a minimal static context, two function parameters p and q, and a small node tree. Each test
 * builds an expression tree by hand, hands it to one rewrite, checks the class of the result, and
 * usually compares the evaluated output with what the original expression gives.
 */
package com.welromex.ee.optim;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.ee.stream.StreamInstr;
import java.util.*;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.parser.*;
import net.sf.saxon.expr.sort.*;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.*;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trans.*;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;

class RewritesTest {
    Configuration config = new Configuration();
    OptimizerEE opt = new OptimizerEE(config);
    /**
     * The static context defines only these three methods, and the collation name is null.
     */
    ExpressionVisitor visitor = new ExpressionVisitor(new StaticContext() {
        public String getDefaultCollationName() { return null; }
        public KeyManager getKeyManager() { return null; }
        public RetainedStaticContext makeRetainedStaticContext() { return new RetainedStaticContext(config); }
    });
    UserFunctionParameter p = new UserFunctionParameter(), q = new UserFunctionParameter();
    /**
     * Builds doc with children a1 and a2, and each of those has one child, b1 under a1 and b2
     * under a2.
     */
    SimpleNode doc = new SimpleNode(Type.DOCUMENT, null, null, null), a1 = el(doc), b1 = el(a1), a2 = el(doc), b2 = el(a2);
    /**
     * Holds a2 before a1, which is the reverse of the order the tree was built in, so a path
     * starting from v yields nodes out of order unless something sorts them.
     */
    SequenceExtent v = new SequenceExtent(List.of(a2, a1));

    static SimpleNode el(SimpleNode parent) { return new SimpleNode(Type.ELEMENT, null, null, parent); }
    static Expression ref(Binding b) { return new LocalVariableReference(b); }
    static Literal s(String v) { return Literal.makeLiteral(new StringValue(v)); }

    /**
     * Puts the given value in local slot 0 and joins the string form of each result item with a
     * trailing space, so a single true result reads "true ".
     */
    String eval(Expression e, Sequence local) throws XPathException {
        XPathContextMajor c = new XPathContextMajor(config);
        c.setLocalVariable(0, local);
        SequenceIterator it = e.iterate(c);
        String out = "";
        for (Item i; (i = it.next()) != null; ) {
            out += i + " ";
        }
        return out;
    }

    /**
     * Every test function takes the same two parameters, p and q, and only its body varies.
     */
    UserFunction fn(Expression body) {
        UserFunction f = new UserFunction();
        f.setBody(body);
        f.setParameterDefinitions(new UserFunctionParameter[]{p, q});
        return f;
    }

    /**
     * Calls the function with the arguments "x" and "y", so p is bound to "x" (or to a) and q to
     * "y"; the visitor is the shared stub, and the third argument is null.
     */
    Expression inline(UserFunction f, String a) {
        return opt.tryInlineFunctionCall(new UserFunctionCall(f, new Expression[]{s(a), s("y")}), visitor, null);
    }

    /**
     * The inlined call comes back as a let that binds the arguments, and evaluating it gives "x"
     * lt "y", which is true.
     */
    @Test
    void J21_smallFunctionIsInlined() throws XPathException {
        // Token.FLT is the lt value comparison, so the body reads $p lt $q.
        Expression e = inline(fn(new ValueComparison(ref(p), Token.FLT, ref(q))), "x");
        assertInstanceOf(LetExpression.class, e);
        assertEquals("true ", eval(e, null));
    }

    /**
     * Checks where inlining stops: the size of the body, a call to a memo function, a context
     * item, and the memo function itself.
     */
    @Test
    void otherFunctionsStayCalls() {
        Expression big = ref(p);
        // Wraps p in 14 TailExpression layers; this body is still inlined, while the extra layer
        // at 76 makes it a call.
        for (int i = 1; i < 15; i++) {
            big = new TailExpression(big, 1);
        }
        assertInstanceOf(LetExpression.class, inline(fn(big), "x"));
        UserFunction memo = fn(ref(p));
        memo.setMemoFunction(true);
        // Each body here blocks inlining: a call to the memo function, a context-item expression,
        // and the 15-layer tail chain.
        for (Expression body : new Expression[]{new UserFunctionCall(memo, new Expression[0]), new ContextItemExpression(), new TailExpression(big, 1)}) {
            assertInstanceOf(UserFunctionCall.class, inline(fn(body), "x"));
        }
        assertInstanceOf(UserFunctionCall.class, inline(memo, "x"));
        memo.setMemoFunction(false);
        // Even after the memo flag is cleared, the call to the same function object still stays a
        // call.
        assertInstanceOf(UserFunctionCall.class, inline(memo, "x"));
    }

    /**
     * Builds $p eq rhs and asks for global promotion. The retained static context is set on the
     * comparison first so that it has one to carry.
     */
    Expression promote(Expression rhs, GlobalVariableManager gv) throws XPathException {
        Expression b = new ValueComparison(ref(p), Token.FEQ, rhs);
        b.setRetainedStaticContext(new RetainedStaticContext(config));
        return opt.promoteExpressionsToGlobal(b, gv, visitor);
    }

    static Expression ab() { return new TailExpression(s("b"), 1); }
    /**
     * Assumes the right operand was replaced by a reference to a GlobalVariable and returns that
     * variable.
     */
    static GlobalVariable global(Expression body) { return (GlobalVariable) ((VariableReference) ((ValueComparison) body).getRhsExpression()).getBinding(); }

    /**
     * A subsequence of "b" from position 1 is still "b", so with p = "b" the promoted comparison
     * stays true.
     */
    @Test
    void J22_constantBecomesGlobalVariable() throws XPathException {
        StylesheetPackage gv = new StylesheetPackage(config);
        Expression b = promote(ab(), gv);
        assertEquals("true ", eval(b, new StringValue("b")));
        StructuredQName name = global(b).getVariableQName();
        // The generated name sits in Saxon's generated-variable namespace, and its local part
        // starts with "gg".
        assertTrue(name.getEQName().startsWith("Q{" + NamespaceConstant.SAXON_GENERATED_VARIABLE + "}gg"));
        assertSame(gv.getGlobalVariable(name), global(b));
        // Promoting an equal expression a second time reuses the same global variable rather than
        // creating another.
        assertSame(global(b), global(promote(ab(), gv)));
        // Builds let $t := ("x","y") return subsequence($t, 2), which gives "y", so a let together
        // with its reference can be promoted as one unit.
        LetExpression t = new LetExpression();
        t.setSequence(new Literal(new SequenceExtent(List.of(new StringValue("x"), new StringValue("y")))));
        t.setAction(new TailExpression(ref(t), 2));
        assertEquals("true ", eval(promote(t, gv), new StringValue("y")));
    }

    /**
     * A global param with the same select expression is not reused as the promoted variable. An
     * expression that contains a StreamInstr is not promoted at all, and the call returns null.
     */
    @Test
    void paramsAndStreamsAreNotExtracted() throws XPathException {
        StylesheetPackage gv = new StylesheetPackage(config);
        GlobalParam param = new GlobalParam();
        param.setSelectExpression(ab());
        gv.addGlobalVariable(param);
        assertNotSame(param, global(promote(ab(), gv)));
        assertNull(opt.promoteExpressionsToGlobal(new TailExpression(new StreamInstr(s("in.xml"), s("a"), 4, null, List.of()), 2), gv, visitor));
    }

    static Expression child() { return new AxisExpression(AxisInfo.CHILD, null); }

    /**
     * Wraps head/steps in a DocumentSorter and asks for the conditional form. It checks the class
     * of the result and that both forms print the same nodes when p is bound to v.
     */
    Expression sorted(Expression head, Expression steps, Class<?> expected) throws XPathException {
        SlashExpression path = new SlashExpression(head, steps);
        DocumentSorter sorter = new DocumentSorter(path);
        Expression e = opt.makeConditionalDocumentSorter(sorter, path);
        assertEquals(expected, e.getClass());
        assertEquals(eval(sorter, v), eval(e, v));
        return e;
    }

    @Test
    void J24_conditionalDocumentSorting() throws XPathException {
        // With a single document node as the head and one child step, the result is a plain
        // SlashExpression and the sort is dropped.
        sorted(Literal.makeLiteral(doc), child(), SlashExpression.class);
        // A variable head gets a ConditionalSorter, and its first operand is the test that decides
        // whether to sort.
        Expression exists = sorted(ref(p), child(), ConditionalSorter.class).operands().iterator().next().getChildExpression();
        assertEquals("true ", eval(exists, v));
        // The test is true for the two-node v and false for the single node a1, so the sort runs
        // only when the head holds more than one node.
        assertEquals("false ", eval(exists, a1));
        // With a multi-node literal head, or with a two-step path, the DocumentSorter stays.
        sorted(Literal.makeLiteral(v), child(), DocumentSorter.class);
        sorted(Literal.makeLiteral(doc), new SlashExpression(child(), child()), DocumentSorter.class);
    }
}
