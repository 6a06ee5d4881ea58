/*
 * Maps each selected item to a result sequence and passes the results downstream in selection
 * order, even though a parent node's result is only complete at its end. Every item takes the next
 * number. A grounded item is delivered at once. A parent node gets a PendingItem whose gatherer
 * receives its events until endSelectedParentNode delivers it. Start and end calls must come in
 * nested pairs, because the innermost open item is the one popped.
 */
package com.welromex.ee.stream.feed;

import java.util.ArrayDeque;
import java.util.TreeMap;

import com.welromex.ee.stream.om.FleetingParentNode;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

// maps each item to a sequence; results reach the downstream feed in the order of their items
public abstract class AbsorptionFeed extends Feed {

    private final ArrayDeque<PendingItem> open = new ArrayDeque<>();
    private final TreeMap<Integer, Sequence> ready = new TreeMap<>();
    private int next;
    private int emitted;

    protected AbsorptionFeed(Feed result, XPathContext context) {
        super(result, context);
    }

    protected abstract PendingItem makePendingItem(int sequence, FleetingParentNode node);

    protected abstract Sequence processGroundedItem(Item item) throws XPathException;

    public void append(Item item) throws XPathException {
        deliver(next++, processGroundedItem(item));
    }

    public Receiver startSelectedParentNode(FleetingParentNode node) {
        PendingItem p = makePendingItem(next++, node);
        open.push(p);
        return p.getGatherer();
    }

    public void endSelectedParentNode() throws XPathException {
        PendingItem p = open.pop();
        deliver(p.getSequence(), p.deliver());
    }

    // the text gathered so far for the open nodes is discarded, as when their evaluation is retried
    public void rollback() {
        open.forEach(PendingItem::rollback);
    }

    private void deliver(int seq, Sequence s) throws XPathException {
        ready.put(seq, s);
        // Results wait in ready until every earlier number is out. For example, if item 0 is a
        // parent still open and item 1 is grounded, ready holds {1} and nothing is emitted. When 0
        // ends, both go out in order.
        while (!ready.isEmpty() && ready.firstKey() == emitted) {
            Sequence r = ready.remove(emitted++);
            if (r != null) {
                result.appendSequence(r);
            }
        }
    }
}
