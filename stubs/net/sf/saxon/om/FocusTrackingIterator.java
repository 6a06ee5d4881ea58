// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

public class FocusTrackingIterator implements FocusIterator {
    private final SequenceIterator base;
    private Item current;
    private int position;
    private int last = -1;

    public FocusTrackingIterator(SequenceIterator base) { this.base = base; }

    public Item next() throws XPathException {
        current = base.next();
        position = current == null ? -1 : position + 1;
        return current;
    }

    public Item current() { return current; }
    public int position() { return position; }

    // counts a fresh copy of the base iterator
    public int getLength() throws XPathException {
        if (last < 0) {
            SequenceIterator s = base.getAnother();
            int n = 0;
            while (s.next() != null) {
                n++;
            }
            last = n;
        }
        return last;
    }

    public void close() { base.close(); }
    public SequenceIterator getAnother() throws XPathException { return new FocusTrackingIterator(base.getAnother()); }
}
