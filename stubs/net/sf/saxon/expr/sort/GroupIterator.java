// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import com.welromex.ee.stream.ManualGroupIterator;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.trans.XPathException;

public interface GroupIterator {
    ManualGroupIterator getSnapShot(XPathContext context) throws XPathException;
}
