/*
 * A group iterator fixed to a single group and its grouping key, both given up front. getSnapShot
 * returns this object itself, since both fields are final and cannot change.
 */
package com.welromex.ee.stream;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.GroundedValue;

public class ManualGroupIterator implements GroupIterator {

    private final GroundedValue group;
    private final GroundedValue key;

    public ManualGroupIterator(GroundedValue group, GroundedValue key) {
        this.group = group;
        this.key = key;
    }

    public GroundedValue getCurrentGroup() {
        return group;
    }

    public GroundedValue getCurrentGroupingKey() {
        return key;
    }

    public ManualGroupIterator getSnapShot(XPathContext context) {
        return this;
    }
}
