/*
 * Ends a feed chain by writing each appended item to a SequenceReceiver, with an unknown location
 * and no properties. It has no downstream feed and no context, so both are passed as null.
 */
package com.welromex.ee.stream.feed;


import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

// the last feed of a chain: writes the items to a receiver as events
public class DecomposingFeed extends Feed {

    private final SequenceReceiver out;

    public DecomposingFeed(SequenceReceiver out) {
        super(null, null);
        this.out = out;
    }

    public void append(Item item) throws XPathException {
        out.append(item, ExplicitLocation.UNKNOWN_LOCATION, 0);
    }

}
