// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;

public enum EmptyIterator implements UnfailingIterator {
    INSTANCE;

    public static EmptyIterator getInstance() { return INSTANCE; }
    public static EmptyIterator emptyIterator() { return INSTANCE; }
    public Item next() { return null; }
    public EmptyIterator getAnother() { return INSTANCE; }
}
