// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.tree.iter.UnfailingIterator;

public interface GroundedValue extends Sequence {
    Item head();
    UnfailingIterator iterate();
    int getLength();
}
