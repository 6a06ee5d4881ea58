package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.om.FleetingParentNode;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.om.Item;

// the last feed of a chain: writes the items to a receiver as events
public class DecomposingFeed extends Feed {

    private final SequenceReceiver out;

    public DecomposingFeed(SequenceReceiver out) {
        super(null, null);
        this.out = out;
    }

    public void append(Item item) {
        throw new UnsupportedOperationException("DecomposingFeed.append");
    }

    public Receiver startSelectedParentNode(FleetingParentNode node) {
        throw new UnsupportedOperationException("DecomposingFeed.startSelectedParentNode");
    }

    public void endSelectedParentNode() {
        throw new UnsupportedOperationException("DecomposingFeed.endSelectedParentNode");
    }
}
