// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

public final class EmptySequence implements GroundedValue {
    private static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    public static EmptySequence getInstance() { return INSTANCE; }
    public Item head() { return null; }
    public UnfailingIterator iterate() { return EmptyIterator.getInstance(); }
    public int getLength() { return 0; }
}
