/*
 * Compares expressions compiled to byte code by OptimizerEE with the same expressions run by the
 * interpreter, checking both results and error codes. The inputs are an IntegerRangeTest, a Choose
 * rewritten as a switch and a filter rewritten as an indexed filter. All of them run against one
 * shared context. Stack traces of errors show whether generated code or the interpreted class
 * raised them.
 */
package com.welromex.ee.bytecode;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.bytecode.util.Callback;
import com.welromex.ee.optim.*;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.parser.*;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ByteCodeTest {
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();
    private final XPathContextMajor context = new XPathContextMajor(config);

    private Expression compile(Expression e) {
        // Requests generated code for both evaluateItem and iterate, under the name "test".
        return new OptimizerEE(config).compileToByteCode(e, "test", Expression.EVALUATE_METHOD | Expression.ITERATE_METHOD);
    }

    private static Literal lit(Item... items) {
        return new Literal(new SequenceExtent(List.of(items)));
    }

    private static Int64Value i(long v) {
        return new Int64Value(v);
    }

    private static IntegerRangeTest range(Item... items) {
        // The bounds are the literals 5 and 10. The items under test come from the caller.
        return new IntegerRangeTest(lit(items), lit(i(5)), lit(i(10)));
    }

    private static List<String> strings(SequenceIterator iter) throws XPathException {
        List<String> s = new ArrayList<>();
        for (Item item; (item = iter.next()) != null; ) {
            s.add(item.getStringValue());
        }
        return s;
    }

    @Test
    void J25_compiledIntegerRangeTestAnswersAsInterpreted() throws Exception {
        // Traced against 5 to 10: {3, 5} is true through 5, and {10} is true at the upper bound.
        // {4, 11} is false because both items lie outside, and the empty input is false. The
        // decimal 6.5 gives false, and untyped "7" gives true.
        Item[][] inputs = {{i(3), i(5)}, {i(10)}, {i(4), i(11)}, {}, {new DecimalValue(new BigDecimal("6.5"))}, {new UntypedAtomicValue("7")}};
        boolean[] expected = {true, true, false, false, false, true};
        for (int k = 0; k < inputs.length; k++) {
            IntegerRangeTest test = range(inputs[k]);
            Expression compiled = compile(test);
            // getDeclaredMethod throws NoSuchMethodException unless the generated class declares
            // its own effectiveBooleanValue(XPathContext), so this fails the test when that method
            // was not generated.
            assertInstanceOf(CompiledExpression.class, compiled).getClass().getDeclaredMethod("effectiveBooleanValue", XPathContext.class);
            assertEquals(expected[k], test.effectiveBooleanValue(context));
            assertEquals(expected[k], compiled.effectiveBooleanValue(context));
            assertEquals(BooleanValue.get(expected[k]), compiled.evaluateItem(context));
        }
        // A string item raises a type error even when a valid integer follows it.
        assertError("XPTY0004", range(new StringValue("7"), i(1)));
    }

    @Test
    void untypedAbcGivesFORG0001AndStringXPTY0004(@TempDir Path dir) {
        // Turning on byte-code debugging with a directory makes the two compilations below leave
        // two files there.
        config.setConfigurationProperty("http://saxon.sf.net/feature/debugByteCode", true);
        config.setConfigurationProperty("http://saxon.sf.net/feature/debugByteCodeDir", dir.toString());
        // Untyped "abc" cannot become a number, giving FORG0001. A string "abc" is a type error,
        // giving XPTY0004.
        assertError("FORG0001", range(new UntypedAtomicValue("abc")));
        assertError("XPTY0004", range(new StringValue("abc")));
        assertEquals(2, dir.toFile().list().length);
    }

    private void assertError(String code, IntegerRangeTest test) {
        var e = assertThrows(XPathException.class, () -> compile(test).effectiveBooleanValue(context));
        assertEquals(code, e.getErrorCode());
        // The innermost frame must belong to Callback, showing the error came from the compiled
        // code. The interpreted run must then give the same error code.
        assertEquals(Callback.class.getName(), e.getStackTrace()[0].getClassName());
        assertEquals(code, assertThrows(XPathException.class, () -> test.effectiveBooleanValue(context)).getErrorCode());
    }

    // what e gives, or the error it raises and how many of its frames are in the given class
    private String outcome(Expression e, String className) {
        try {
            // Iterates first and then evaluates a single item, joining both results into one
            // string, so a compiled and an interpreted run compare with one equals call.
            return strings(e.iterate(context)) + " " + e.evaluateItem(context);
        } catch (XPathException x) {
            return x.getErrorCode() + List.of(x.getStackTrace()).stream().filter(f -> f.getClassName().equals(className)).count();
        }
    }

    @Test
    void compiledSwitchAndIndexedFilterGiveInterpretedResults() {
        // The loop variable sits in slot 1. Conditions 0 to 4 compare it with n, and the sixth is
        // always true. Action 4 raises XPTY0004 when evaluated, and every other action yields n
        // twice.
        ForExpression loop = new ForExpression();
        loop.setSlotNumber(1);
        Expression[] conditions = new Expression[6], actions = new Expression[6];
        for (int n = 0; n < 6; n++) {
            conditions[n] = n < 5 ? new ValueComparison(new LocalVariableReference(loop), Token.FEQ, Literal.makeLiteral(i(n))) : Literal.makeLiteral(BooleanValue.TRUE);
            actions[n] = n == 4 ? range(new StringValue("abc")) : lit(i(n), i(n));
        }
        Choose choose = new Choose(conditions, actions);
        choose.setRetainedStaticContext(new RetainedStaticContext(config));
        // The filter's base is read from slot 0, which is filled below with (1, 2, 3, 2). It keeps
        // the items equal to the loop variable in slot 1.
        loop.setAction(new FilterExpression(new LocalVariableReference(new UserFunctionParameter()),
                new GeneralComparison(new ContextItemExpression(), Token.EQUALS, new LocalVariableReference(loop))));
        context.setLocalVariable(0, new SequenceExtent(List.of(i(1), i(2), i(3), i(2))));
        var opt = new OptimizerEE(config);
        Expression[] tried = {opt.trySwitch(choose), opt.tryIndexedFilter((FilterExpression) loop.getAction(), null, true, false)};
        // otherwise, empty subject, XPTY0004 (branch, search): no frame of the interpreted switch or filter
        Item[][] inputs = {{i(1), i(7), null, i(4)}, {i(2), i(9), null, new StringValue("2")}};
        for (int k = 0; k < 2; k++) {
            for (Item input : inputs[k]) {
                // A null input stands for the empty sequence in slot 1.
                context.setLocalVariable(1, input == null ? EmptySequence.getInstance() : input);
                String generated = outcome(compile(tried[k]), tried[k].getClass().getName());
                // The interpreted outcome counts frames of the empty class name, which matches
                // none, so any error there ends in 0. The compiled outcome must match that count
                // exactly.
                assertEquals(outcome(tried[k], ""), generated);
            }
        }
    }

    @Test
    void literalsVariablesAndCompiledCodeStayUnchanged() {
        // Literals, variable references and already-compiled expressions come back as the same
        // object instead of being compiled again.
        for (Expression e : new Expression[]{lit(i(1)), new LocalVariableReference(new LetExpression()), compile(range(i(1)))}) {
            assertSame(e, compile(e));
        }
    }
}
