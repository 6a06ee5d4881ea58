/*
 * Runs the action of a for-each on a thread pool, one task per selected item, and joins the
 * results in input order. The select sequence is read in full first, so every task knows the
 * sequence size for last(). Each task gets its own thread context whose focus is fixed to its
 * item. The calling thread then waits on the tasks in submission order.
 */
package com.welromex.ee.optim;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.value.SequenceExtent;

// xsl:for-each whose items are processed on several threads (threads = the number of
// threads requested, else one per processor). The result and its order are those of ForEach.
public class MultithreadedForEach extends ForEach {

    public MultithreadedForEach(Expression select, Expression action, boolean containsTailCall, Expression threads) {
        super(select, action, containsTailCall, threads);
    }

    @Override
    public Expression copy(RebindingMap rebindings) {
        Expression t = getNumberOfThreadsExpression();
        Expression f = new MultithreadedForEach(getSelectExpression().copy(rebindings), getActionExpression().copy(rebindings),
                false, t == null ? null : t.copy(rebindings));
        f.setLocation(getLocation());
        return f;
    }

    @Override
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        Expression t = getNumberOfThreadsExpression();
        // The thread-count expression is evaluated once per call, before the select sequence is
        // read.
        Item n = t == null ? null : t.evaluateItem(context);
        GroundedValue in = SequenceExtent.makeSequenceExtent(getSelectExpression().iterate(context));
        int last = in.getLength();
        // For example, threads="4" gives four workers, and threads="0" or a negative count gives
        // one through the max; a value that is not an integer fails in Integer.parseInt.
        ExecutorService pool = Executors.newFixedThreadPool(
                Math.max(1, n == null ? Runtime.getRuntime().availableProcessors() : Integer.parseInt(n.getStringValue())));
        List<Future<GroundedValue>> results = new ArrayList<>();
        try {
            // each item gets its own context (and local variable frame) with a fixed focus
            SequenceIterator iter = in.iterate();
            for (Item item; (item = iter.next()) != null; ) {
                XPathContextMajor c = XPathContextMajor.newThreadContext((XPathContextMinor) context);
                // Positions are 1-based: results.size() is read before this item's task is added,
                // so the first item is at position 1.
                ManualIterator focus = new ManualIterator(item, results.size() + 1);
                // last() answers the total item count without the task touching the shared input.
                focus.setLastPositionFinder(() -> last);
                c.setCurrentIterator(focus);
                // The action's result is materialized inside the task, so the work runs on the
                // pool thread and not later when the caller iterates.
                results.add(pool.submit(() -> SequenceExtent.makeSequenceExtent(getActionExpression().iterate(c))));
            }
            List<Item> out = new ArrayList<>();
            // Futures are read in submission order, so the output keeps input order even when
            // later items finish first; get blocks until each task completes.
            for (Future<GroundedValue> f : results) {
                SequenceIterator r = f.get().iterate();
                for (Item item; (item = r.next()) != null; ) {
                    out.add(item);
                }
            }
            return new ListIterator(out);
        } catch (InterruptedException e) {
            throw new XPathException(e);
        } catch (ExecutionException e) {
            // An XPathException thrown inside a task is rethrown unchanged; any other cause is
            // wrapped.
            throw e.getCause() instanceof XPathException ? (XPathException) e.getCause() : new XPathException(e.getCause());
        } finally {
            // Runs on every exit, and after a failure it also interrupts tasks that are still
            // running.
            pool.shutdownNow();
        }
    }
}
