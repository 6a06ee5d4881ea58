/*
 * Evaluates one accumulator as streamed nodes open and close. For a document node the initial
 * value is computed first. The pre-descent rules then fire when the node opens, and the returned
 * Sink fires the post-descent rules when the node's events close. Each new value is computed in a
 * clean context whose context item is the node and whose local slot 0 holds the current value. The
 * result is stored back in the controller's accumulator manager, which must be an
 * AccumulatorManagerEE.
 */
package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.AccumulatorManagerEE;
import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceExtent;

// fires the accumulator's rules on each node; the values are kept in the controller's accumulator manager
public class AccumulatorWatch implements Watch {

    private final Accumulator accumulator;
    private final WatchManager manager;

    public AccumulatorWatch(Accumulator accumulator, WatchManager manager) {
        this.accumulator = accumulator;
        this.manager = manager;
    }

    public Receiver open(NodeInfo node) throws XPathException {
        if (node.getNodeKind() == Type.DOCUMENT) {
            values().setValue(accumulator, evaluate(accumulator.getInitialValue(), node));
        }
        fire(node, false);
        return new Sink(null) {
            public void close() throws XPathException {
                fire(node, true);
            }
        };
    }

    private void fire(NodeInfo node, boolean postDescent) throws XPathException {
        for (Accumulator.Rule r : accumulator.getRules()) {
            // Only the first rule of the given phase that matches fires. Later rules in the list
            // are not tried for this node.
            if (r.postDescent() == postDescent && r.pattern().matches(node, manager.getXPathContext())) {
                values().setValue(accumulator, evaluate(r.newValue(), node));
                return;
            }
        }
    }

    private GroundedValue evaluate(Expression exp, NodeInfo node) throws XPathException {
        XPathContext c = manager.getXPathContext().newCleanContext();
        c.setCurrentIterator(new ManualIterator(node, 1));
        c.setLocalVariable(0, values().getValue(accumulator));
        return SequenceExtent.makeSequenceExtent(exp.iterate(c));
    }

    private AccumulatorManagerEE values() {
        return (AccumulatorManagerEE) manager.getXPathContext().getController().getAccumulatorManager();
    }
}
