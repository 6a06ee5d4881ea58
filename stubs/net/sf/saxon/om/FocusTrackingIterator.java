// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.functions.Count;
import net.sf.saxon.trans.XPathException;

public class FocusTrackingIterator implements FocusIterator {
    private final SequenceIterator base;
    private Item current;
    private int position, last = -1;

    public FocusTrackingIterator(SequenceIterator base) { this.base = base; }

    public Item next() throws XPathException {
        current = base.next();
        position = current == null ? -1 : position + 1;
        return current;
    }

    public Item current() { return current; }
    public int position() { return position; }

    public int getLength() throws XPathException {
        if (last < 0) {
            last = Count.count(base.getAnother());
        }
        return last;
    }

    public void close() { base.close(); }
    public SequenceIterator getAnother() throws XPathException { return new FocusTrackingIterator(base.getAnother()); }
}
