package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;

// XSD 1.1 assertions: passes events on (trees for assertions are built once assertions are compiled).
public class AssertionTreeBuilder extends ProxyReceiver {
    private final boolean retainComments;

    public AssertionTreeBuilder(Receiver next, boolean retainComments) {
        super(next);
        this.retainComments = retainComments;
    }
}
