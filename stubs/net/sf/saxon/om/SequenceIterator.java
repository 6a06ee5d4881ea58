// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

public interface SequenceIterator {
    int LAST_POSITION_FINDER = 2, LOOKAHEAD = 4;

    Item next() throws XPathException;
    default void close() {}
    default SequenceIterator getAnother() throws XPathException { throw new UnsupportedOperationException("getAnother"); }
}
