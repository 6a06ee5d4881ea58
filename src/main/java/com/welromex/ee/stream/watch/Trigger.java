package com.welromex.ee.stream.watch;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.pattern.Pattern;

public class Trigger implements Watch {

    private final Pattern pattern;
    private final ApplyTemplatesAction action;
    private final XPathContext context;

    public Trigger(Pattern pattern, ApplyTemplatesAction action, XPathContext context) {
        this.pattern = pattern;
        this.action = action;
        this.context = context;
    }
}
