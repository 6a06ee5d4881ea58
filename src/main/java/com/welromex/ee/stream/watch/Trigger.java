/*
 * Links a pattern to an ApplyTemplatesAction. When an opened node matches the pattern in the given
 * context, the action fires and its receiver takes the node's events. Otherwise the node is
 * ignored.
 */
package com.welromex.ee.stream.watch;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;

public class Trigger implements Watch {

    private final Pattern pattern;
    private final ApplyTemplatesAction action;
    private final XPathContext context;

    public Trigger(Pattern pattern, ApplyTemplatesAction action, XPathContext context) {
        this.pattern = pattern;
        this.action = action;
        this.context = context;
    }

    public Receiver open(NodeInfo node) throws XPathException {
        return pattern.matches(node, context) ? action.fire(node) : null;
    }
}
