/*
 * Passes every event unchanged to the next receiver, except that comment events are dropped when
 * retainComments is false.
 */
package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.trans.XPathException;

// XSD 1.1 assertions: the subset has none, so events pass on; comments only when assertions may see them.
public class AssertionTreeBuilder extends ProxyReceiver {
    private final boolean retainComments;

    public AssertionTreeBuilder(Receiver next, boolean retainComments) {
        super(next);
        this.retainComments = retainComments;
    }

    public void comment(CharSequence chars, Location loc, int props) throws XPathException {
        // retainComments is fixed at construction, so one builder forwards either all comments or
        // none.
        if (retainComments) {
            super.comment(chars, loc, props);
        }
    }
}
