// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.SingletonIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

public interface Item extends GroundedValue {
    String getStringValue();
    Sequence atomize() throws XPathException;
    default Item head() { return this; }
    default int getLength() { return 1; }
    default UnfailingIterator iterate() { return SingletonIterator.makeIterator(this); }
}
