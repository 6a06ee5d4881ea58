// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import com.welromex.ee.stream.ManualGroupIterator;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.trans.XPathException;

public interface GroupIterator {
    GroundedValue getCurrentGroup();
    GroundedValue getCurrentGroupingKey();

    default ManualGroupIterator getSnapShot(XPathContext context) throws XPathException {
        return new ManualGroupIterator(getCurrentGroup(), getCurrentGroupingKey());
    }
}
