package com.welromex.ee.stream.watch;

import com.welromex.ee.stream.feed.Feed;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;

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
}
