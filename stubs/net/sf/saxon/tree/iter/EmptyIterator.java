// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.om.Item;

public final class EmptyIterator implements UnfailingIterator, LastPositionFinder, LookaheadIterator {
    private static final EmptyIterator INSTANCE = new EmptyIterator();

    private EmptyIterator() {
    }

    public static EmptyIterator getInstance() { return INSTANCE; }
    public static EmptyIterator emptyIterator() { return INSTANCE; }
    public Item next() { return null; }
    public boolean hasNext() { return false; }
    public int getLength() { return 0; }
    public EmptyIterator getAnother() { return INSTANCE; }
    public int getProperties() { return LAST_POSITION_FINDER | LOOKAHEAD; }
}
