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
import net.sf.saxon.expr.parser.Token;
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
        return new OptimizerEE(config).compileToByteCode(e, "test", Expression.EVALUATE_METHOD | Expression.ITERATE_METHOD);
    }

    private static Literal lit(Item... items) {
        return new Literal(new SequenceExtent(List.of(items)));
    }

    private static Int64Value i(long v) {
        return new Int64Value(v);
    }

    private static IntegerRangeTest range(Item... items) {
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
        Item[][] inputs = {{i(3), i(5)}, {i(10)}, {i(4), i(11)}, {}, {new DecimalValue(new BigDecimal("6.5"))}, {new UntypedAtomicValue("7")}};
        boolean[] expected = {true, true, false, false, false, true};
        for (int k = 0; k < inputs.length; k++) {
            IntegerRangeTest test = range(inputs[k]);
            Expression compiled = compile(test);
            assertInstanceOf(CompiledExpression.class, compiled).getClass().getDeclaredMethod("effectiveBooleanValue", XPathContext.class);
            assertEquals(expected[k], test.effectiveBooleanValue(context));
            assertEquals(expected[k], compiled.effectiveBooleanValue(context));
            assertEquals(BooleanValue.get(expected[k]), compiled.evaluateItem(context));
        }
    }

    @Test
    void untypedAbcGivesFORG0001AndStringXPTY0004(@TempDir Path dir) {
        config.setConfigurationProperty("http://saxon.sf.net/feature/debugByteCode", true);
        config.setConfigurationProperty("http://saxon.sf.net/feature/debugByteCodeDir", dir.toString());
        assertError("FORG0001", range(new UntypedAtomicValue("abc")));
        assertError("XPTY0004", range(new StringValue("abc")));
        assertEquals(2, dir.toFile().list().length);
    }

    private void assertError(String code, IntegerRangeTest test) {
        var e = assertThrows(XPathException.class, () -> compile(test).effectiveBooleanValue(context));
        assertEquals(code, e.getErrorCode());
        assertEquals(Callback.class.getName(), e.getStackTrace()[0].getClassName());
        assertEquals(code, assertThrows(XPathException.class, () -> test.effectiveBooleanValue(context)).getErrorCode());
    }

    @Test
    void compiledSwitchAndIndexedFilterGiveInterpretedResults() throws XPathException {
        for (int subject : new int[]{2, 9}) {
            var info = new SwitchExpression.SwitchCaseInfo();
            info.commonlhs = lit(i(subject));
            for (int n = 1; n <= 4; n++) {
                info.values.add(i(n));
                info.actions.add(lit(i(n * 10)));
            }
            info.defaultAction = lit(i(0));
            info.makeIndex();
            SwitchExpression sw = new SwitchExpression(info);
            Expression compiled = compile(sw);
            assertInstanceOf(CompiledExpression.class, compiled);
            assertEquals(sw.evaluateItem(context).getStringValue(), compiled.evaluateItem(context).getStringValue());
        }
        LetExpression let = new LetExpression();
        let.setSlotNumber(0);
        context.setLocalVariable(0, new IndexedValue(lit(i(1), i(2), i(3), i(2)).iterate(context)));
        var filter = new IndexedFilterExpression(new LocalVariableReference(let),
                new GeneralComparison(new ContextItemExpression(), Token.EQUALS, lit(i(2))), true);
        Expression compiled = compile(filter);
        assertInstanceOf(CompiledExpression.class, compiled);
        assertEquals(List.of("2", "2"), strings(filter.iterate(context)));
        assertEquals(List.of("2", "2"), strings(compiled.iterate(context)));
    }

    @Test
    void literalsVariablesAndCompiledCodeStayUnchanged() {
        for (Expression e : new Expression[]{lit(i(1)), new LocalVariableReference(new LetExpression()), compile(range(i(1)))}) {
            assertSame(e, compile(e));
        }
    }
}
