// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;

public interface UnfailingIterator extends SequenceIterator {
    Item next();
}
