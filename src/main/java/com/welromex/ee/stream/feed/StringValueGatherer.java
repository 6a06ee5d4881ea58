/*
 * Appends the text of every characters event to a buffer supplied by the caller, who reads it
 * afterwards. The gatherer never clears the buffer, so text from successive uses accumulates
 * unless the caller resets it.
 */
package com.welromex.ee.stream.feed;

import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.tree.util.FastStringBuffer;

// collects the text of the descendant text nodes; every other event is ignored
public class StringValueGatherer extends Sink {

    private final FastStringBuffer buffer;

    public StringValueGatherer(FastStringBuffer buffer) {
        super(null);
        this.buffer = buffer;
    }

    public void characters(CharSequence chars, Location location, int properties) {
        buffer.cat(chars);
    }
}
