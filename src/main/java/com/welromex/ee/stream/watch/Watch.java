/*
 * The callback through which WatchManager offers every streamed node to each registered watch.
 * Each open call may claim the node's remaining events.
 */
package com.welromex.ee.stream.watch;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;

public interface Watch {

    // a node is ready (an element at the end of its start tag): gives the receiver for the node's
    // events up to its end, when it is closed; null if the watch takes no interest in the node
    Receiver open(NodeInfo node) throws XPathException;
}
