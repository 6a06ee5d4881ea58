// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

public interface Sequence {
    default Item head() throws XPathException { return SequenceTool.itemAt(this, 0); }
    SequenceIterator iterate() throws XPathException;
}
