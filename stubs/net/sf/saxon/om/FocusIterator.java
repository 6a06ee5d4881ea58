// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.expr.LastPositionFinder;

// an iterator that knows its current item and position (1-based; 0 before the first, -1 after the last)
public interface FocusIterator extends SequenceIterator, LastPositionFinder {
    Item current();

    int position();
}
