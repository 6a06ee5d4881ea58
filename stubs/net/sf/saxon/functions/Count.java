// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class Count {
    public static int count(SequenceIterator iter) throws XPathException {
        int n = 0;
        while (iter.next() != null) {
            n++;
        }
        return n;
    }
}
