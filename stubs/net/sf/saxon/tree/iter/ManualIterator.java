// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

public class ManualIterator implements FocusIterator, UnfailingIterator {
    private Item item;
    private int position;
    private LastPositionFinder lastPositionFinder;

    public ManualIterator() {}

    public ManualIterator(Item item, int position) {
        this.item = item;
        this.position = position;
    }

    public void setLastPositionFinder(LastPositionFinder finder) { lastPositionFinder = finder; }
    public Item next() { return null; }
    public Item current() { return item; }
    public int position() { return position; }
    public int getLength() throws XPathException { return lastPositionFinder == null ? position : lastPositionFinder.getLength(); }

    public ManualIterator getAnother() {
        ManualIterator m = new ManualIterator(item, position);
        m.lastPositionFinder = lastPositionFinder;
        return m;
    }
}
