/*
 * Tests multithreaded evaluation. Asynchronous result documents are submitted to the thread
 * manager's completion service with a snapshot of the caller's focus, group and regex state. The
 * multithreaded mapping iterator, the optimizer's multithreaded for-each rewrite and regex
 * snapshots are tested too. Probe acts as the expression, the group iterator and the regex
 * iterator at once. It joins the context item, position, last, grouping key and regex group 2 into
 * one string, and records each thread that evaluates it. The latch go holds submitted tasks back
 * until the caller has moved on, so the output shows what was captured rather than the live state.
 */
package com.welromex.ee.trans;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.optim.MultithreadedItemMappingIterator;
import com.welromex.ee.optim.OptimizerEE;
import com.welromex.ee.stream.ManualRegexIterator;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Stream;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.instruct.ResultDocument;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.FocusTrackingIterator;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.regex.RegexIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MultithreadingTest {
    @TempDir Path dir;
    /**
     * Read each time the group methods are called; changing it shows which values were captured
     * earlier.
     */
    String group = "g";
    CountDownLatch go = new CountDownLatch(1);
    /**
     * Holds one key for each distinct thread that evaluated a Probe.
     */
    ConcurrentHashMap<Thread, Object> threads = new ConcurrentHashMap<>();
    Controller controller = new Controller(new EnterpriseConfiguration());

    class Probe extends ContextItemExpression implements GroupIterator, RegexIterator {
        public StringValue evaluateItem(XPathContext c) throws XPathException {
            threads.put(Thread.currentThread(), c);
            // For item "a" at position 1 of 2 with key "g", regex group 2 is "g2", so the result
            // is "a12gg2".
            return new StringValue(c.getContextItem().getStringValue() + c.getCurrentIterator().position() + c.getCurrentIterator().getLength()
                    + join(c.getCurrentGroupIterator().getCurrentGroupingKey().iterate()) + c.getCurrentRegexIterator().getRegexGroup(2));
        }

        /**
         * The group and the key are the single value of group; next returns null, so the iterator
         * itself is empty.
         */
        public SequenceExtent getCurrentGroup() { return seq(group); }
        public SequenceExtent getCurrentGroupingKey() { return seq(group); }
        public StringValue next() { return null; }
        public boolean isMatching() { return true; }
        public int getNumberOfGroups() { return 2; }
        public String getRegexGroup(int n) { return group + n; }
    }

    static SequenceExtent seq(String... s) { return new SequenceExtent(Stream.of(s).map(StringValue::new).toList()); }

    /**
     * Recursive join with single spaces; trim removes the trailing space left by the last item.
     */
    static String join(SequenceIterator it) throws XPathException {
        var i = it.next();
        return i == null ? "" : (i.getStringValue() + " " + join(it)).trim();
    }

    XPathContextMajor caller() throws XPathException {
        var c = controller.newXPathContext();
        // The focus runs over an identity multithreaded mapping of ("a", "b").
        c.setCurrentIterator(new FocusTrackingIterator(Atomizer.atomize(((EnterpriseConfiguration) controller.getConfiguration()).getMultithreadedItemMappingIterator(seq("a", "b").iterate(), i -> i))));
        // Advanced once, so the context item is "a" at position 1, with last 2.
        c.getCurrentIterator().next();
        c.setCurrentGroupIterator(new Probe());
        c.setCurrentRegexIterator(new Probe());
        return c;
    }

    // as processResultDocument does when licensed
    void submit(XPathContextMajor c, ResultDocument rd) throws XPathException {
        var tc = XPathContextMajor.newThreadContext(c);
        var f = c.getCurrentIterator();
        // The focus is pinned to the current item and position. Last is deferred to the original
        // iterator's getLength, so it is computed only when asked for.
        var m = new ManualIterator(c.getContextItem(), f.position());
        m.setLastPositionFinder(f::getLength);
        tc.setCurrentIterator(m);
        // The group state is snapshotted and the regex state copied, so later changes in the
        // caller do not reach the task.
        tc.setCurrentGroupIterator(c.getCurrentGroupIterator().getSnapShot(c));
        tc.setCurrentRegexIterator(new ManualRegexIterator(c.getCurrentRegexIterator()));
        ((ThreadManagerEE) c.getThreadManager()).getCompletionService().submit(() -> {
            // Each task waits for the latch before it runs.
            go.await();
            try {
                rd.processInstruction(new Probe(), tc);
                return new Outcome<>(true);
            } catch (XPathException e) {
                return new Outcome<>(e);
            }
        });
    }

    @Test
    void J15_asyncResultDocuments() throws Exception {
        var caller = caller();
        // Two tasks are submitted: one writes to "out", the other has no href.
        submit(caller, new ResultDocument(new Literal(new StringValue("" + dir.resolve("out").toUri())), null, true));
        submit(caller, new ResultDocument(null, null, true));
        // The caller moves to "b" and the group changes to "h" before the latch is released.
        caller.getCurrentIterator().next();
        group = "h";
        go.countDown();
        // endTransformation reports the failed task's error code XTDE1460.
        assertEquals("XTDE1460", assertThrows(XPathException.class, () -> controller.endTransformation(caller)).getErrorCode());
        // The file holds the values captured at submission: "a" at 1 of 2, key "g" and group "g2".
        assertEquals("a12gg2", Files.readString(dir.resolve("out")));
        // last() of the item e, counted on copies of filter, path, for-each, tail and axis iterators (synchronous, no licence)
        Literal five = new Literal(seq("a", "b", "c", "d", "e"));
        // Keeps items equal to b, c or e.
        Expression in = new GeneralComparison(new ContextItemExpression(), Token.EQUALS, new Literal(seq("b", "c", "e")));
        SimpleNode r = new SimpleNode(Type.ELEMENT, null, null, null);
        for (String s : "b c e".split(" ")) {
            // Builds an element r with three element children whose texts are b, c and e.
            new SimpleNode(Type.TEXT, null, s, new SimpleNode(Type.ELEMENT, null, null, r));
        }
        caller.setCurrentIterator(new ManualIterator(r, 1));
        // Every expression yields three items, so each write sees position 3 and last 3. The tail
        // skips "a", and the child axis returns r's three elements.
        for (Expression x : List.of(new FilterExpression(five, in), new SlashExpression(five, new FilterExpression(new ContextItemExpression(), in)),
                new ForEach(five, new FilterExpression(new ContextItemExpression(), in)), new TailExpression(new Literal(seq("a", "b", "c", "e")), 2),
                new AxisExpression(AxisInfo.CHILD, null))) {
            join(new ForEach(x, new ResultDocument(new Literal(new StringValue("" + dir.resolve("e").toUri())), new Probe(), true)).iterate(caller));
            // Each iteration overwrites "e", so the last item's "e33" remains, with the live group
            // value "h".
            assertEquals("e33hh2", Files.readString(dir.resolve("e")));
        }
    }

    @Test
    void J16_multithreadedMapping() throws Exception {
        // Mapping to null drops "2", and the order of the rest is kept.
        assertEquals("1 3", join(new MultithreadedItemMappingIterator<>(seq("1", "2", "3").iterate(), i -> i.getStringValue().equals("2") ? null : i)));
        var e = new OptimizerEE(controller.getConfiguration()).generateMultithreadedInstruction(new ForEach(new Literal(seq("a", "b", "c")), new Probe(), false, new Literal(new StringValue("3"))));
        // Results stay in input order, each with its own position and a last of 3.
        assertEquals("a13gg2 b23gg2 c33gg2", join(e.iterate(caller())));
        // Three distinct threads evaluated the Probe.
        assertEquals(3, threads.size());
    }

    @Test
    void mappingFailures() throws XPathException {
        var boom = new XPathException("");
        // A checked XPathException thrown by the mapping function reaches next() as the same
        // instance.
        assertSame(boom, assertThrows(XPathException.class, new MultithreadedItemMappingIterator<>(seq("1").iterate(), i -> { throw boom; })::next));
        // An unchecked exception also reaches next() as an XPathException.
        assertThrows(XPathException.class, new MultithreadedItemMappingIterator<>(seq("1").iterate(), i -> { throw new IllegalStateException(); })::next);
    }

    @Test
    void manualRegexGroups() {
        var snap = new ManualRegexIterator(new Probe());
        // The copy reports 2 groups, and group 2 is "g2". Groups 3 and -1 add empty strings, so
        // the total is "2g2".
        assertEquals("2g2", snap.getNumberOfGroups() + snap.getRegexGroup(2) + snap.getRegexGroup(3) + snap.getRegexGroup(-1));
    }

    @Test
    void forEachStaysSingleThreaded() {
        // With multithreading disabled, the ForEach comes back as the same instance.
        controller.getConfiguration().setConfigurationProperty("http://saxon.sf.net/feature/allow-multithreading", "false");
        var forEach = new ForEach(new Literal(seq("a")), new Probe());
        assertSame(forEach, new OptimizerEE(controller.getConfiguration()).generateMultithreadedInstruction(forEach));
    }
}
