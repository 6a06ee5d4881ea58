// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.expr.LastPositionFinder;

public interface FocusIterator extends SequenceIterator, LastPositionFinder {
    Item current();
    int position();
}
