// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

public enum EmptySequence implements GroundedValue {
    INSTANCE;

    public static EmptySequence getInstance() { return INSTANCE; }
    public Item head() { return null; }
    public UnfailingIterator iterate() { return EmptyIterator.INSTANCE; }
    public int getLength() { return 0; }
}
