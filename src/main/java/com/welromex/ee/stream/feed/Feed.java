/*
 * Base of a chain of feeds. Each feed holds the next one in result and takes items through append.
 * appendSequence iterates a sequence and appends its items one by one. dynamicError gives this
 * feed's context to an exception that has none, and it always rethrows.
 */
package com.welromex.ee.stream.feed;


import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

// receives the items selected by a streamed expression and passes its results to the next feed
public abstract class Feed {

    protected final Feed result;
    private final XPathContext context;

    protected Feed(Feed result, XPathContext context) {
        this.result = result;
        this.context = context;
    }

    public abstract void append(Item item) throws XPathException;

    protected void appendSequence(Sequence s) throws XPathException {
        SequenceIterator it = s.iterate();
        for (Item i; (i = it.next()) != null; ) {
            append(i);
        }
    }

    public void dynamicError(XPathException e) throws XPathException {
        if (e.getXPathContext() == null) {
            e.setXPathContext(context);
        }
        throw e;
    }
}
