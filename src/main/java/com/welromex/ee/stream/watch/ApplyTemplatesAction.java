/*
 * Applies one mode's template rules to streamed nodes and sends every result item to a feed. fire
 * picks the rule and decides how much of the node must arrive first. A matched element or document
 * is built into a tree and processed when its events close, and a matched leaf is processed at
 * once. An unmatched text node is copied to the feed. An unmatched parent registers a watch that
 * fires on its children. setMode and setWatchManager must be called before fire.
 */
package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.feed.Feed;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.Type;

// applies the mode's template rules to a streamed node, writing the results to the feed
public class ApplyTemplatesAction {

    private final Expression instruction;
    private final Feed feed;
    private final XPathContext context;
    private Component mode;
    private WatchManager watchManager;

    public ApplyTemplatesAction(Expression instruction, Feed feed, XPathContext context) {
        this.instruction = instruction;
        this.feed = feed;
        this.context = context;
    }

    public void setMode(Component mode) {
        this.mode = mode;
    }

    public void setWatchManager(WatchManager watchManager) {
        this.watchManager = watchManager;
    }

    public Receiver fire(NodeInfo node) throws XPathException {
        TemplateRule rule = mode.getActor().getRule(node, context);
        boolean parent = node.getNodeKind() == Type.ELEMENT || node.getNodeKind() == Type.DOCUMENT;
        if (rule != null && parent) {
            // the rule may read the whole subtree: it is gathered into a tree first
            return new Builder(watchManager.getPipelineConfiguration()) {
                public void close() throws XPathException {
                    apply(rule, getCurrentRoot());
                }
            };
        } else if (rule != null) {
            apply(rule, node);
        } else if (node.getNodeKind() == Type.TEXT) {
            feed.append(node);
        } else if (parent) {
            // the built-in rule: the children are processed as they arrive
            int depth = watchManager.getDepth() + 1;
            // fire runs before this node is counted as open, so its children arrive with exactly
            // one more open node. For example, a parent seen with 2 nodes open gives depth 3, and
            // grandchildren, seen at depth 4, are left to the child's own firing.
            Watch children = n -> watchManager.getDepth() == depth ? fire(n) : null;
            watchManager.addWatch(children);
            return new Sink(null) {
                public void close() {
                    watchManager.removeWatch(children);
                }
            };
        }
        // Null tells the watch manager that this node's later events are not wanted, as for
        // unmatched comments and processing instructions.
        return null;
    }

    private void apply(TemplateRule rule, NodeInfo node) throws XPathException {
        XPathContext c = context.newContext();
        c.setCurrentIterator(new ManualIterator(node, 1));
        SequenceIterator it = rule.getBody().iterate(c);
        for (Item item; (item = it.next()) != null; ) {
            feed.append(item);
        }
    }
}
