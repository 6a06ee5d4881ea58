/*
 * Atomizes the items that come from a wrapped feed. A grounded item that is already atomic is
 * passed through, a node is atomized, and any other item raises FOTY0013. For a
 * FleetingParentNode, a pending item collects text into one shared buffer through the receiver
 * that getGatherer returns. deliver then stores that text as the node's string value and atomizes
 * the node, while rollback empties the buffer.
 */
package com.welromex.ee.stream.feed;

import com.welromex.ee.stream.om.FleetingParentNode;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.util.FastStringBuffer;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.AtomicValue;

/**
 * A Feed that atomizes the items supplied to it
 */

public class TypedValueFeed extends AbsorptionFeed {

    /**
     * Construct a Feed that wraps another Feed and that atomizes each item returned by the contained Feed
     *
     * @param result  the contained (input) parentFeed
     * @param context the dynamic context
     */
    public TypedValueFeed(Feed result, XPathContext context) {
        super(result, context);
    }

    protected PendingItem makePendingItem(int sequence, FleetingParentNode node) {
        return new PendingTypedValue(sequence, node);
    }

    protected Sequence processGroundedItem(Item item) throws XPathException {
        if (item instanceof AtomicValue) {
            return item;
        } else if (item instanceof NodeInfo) {
            return item.atomize();
        } else {
            dynamicError(new XPathException("Cannot atomize item of type " + Type.displayTypeName(item),
                    "FOTY0013"));
            // The null return is reached only if dynamicError returns without throwing.
            return null;
        }
    }

    private static class PendingTypedValue extends PendingItem {

        public FastStringBuffer buffer = new FastStringBuffer(100);
        public FleetingParentNode node;

        public PendingTypedValue(int sequence, FleetingParentNode node) {
            super(sequence);
            this.node = node;
        }

        public Receiver getGatherer() {
            return new StringValueGatherer(buffer);
        }

        public Sequence deliver() throws XPathException {
            // The buffer must already hold all the gathered text, since the atomized value is
            // taken from it.
            node.setStringValue(buffer);
            return node.atomize();
        }

        public void rollback() {
            // Setting the length to zero lets the same buffer gather again from empty.
            buffer.setLength(0);
        }

    }

}
