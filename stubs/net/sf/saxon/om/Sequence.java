// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

public interface Sequence {
    Item head() throws XPathException;

    SequenceIterator iterate() throws XPathException;
}
