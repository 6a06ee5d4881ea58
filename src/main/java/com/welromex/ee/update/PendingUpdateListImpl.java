/*
 * Implements PendingUpdateList. Constructing one takes a configuration and keeps no state.
 */
package com.welromex.ee.update;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.PendingUpdateList;

// The pending update list of an XQuery Update evaluation.
public class PendingUpdateListImpl implements PendingUpdateList {

    public PendingUpdateListImpl(Configuration config) {
    }
}
