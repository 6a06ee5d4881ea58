/*
 * A parent node's result that is still being gathered, tagged with its selection number. Its
 * gatherer takes the node's events, deliver yields the result at the end, and rollback drops what
 * was gathered.
 */
package com.welromex.ee.stream.feed;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;

public abstract class PendingItem {

    private final int sequence;

    public PendingItem(int sequence) {
        this.sequence = sequence;
    }

    public int getSequence() {
        return sequence;
    }

    public abstract Receiver getGatherer();

    public abstract Sequence deliver() throws XPathException;

    public abstract void rollback();
}
