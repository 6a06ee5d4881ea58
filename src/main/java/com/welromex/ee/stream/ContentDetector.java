/*
 * A receiver filter that overrides nothing, so every event passes unchanged to the next receiver.
 */
package com.welromex.ee.stream;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;

public class ContentDetector extends ProxyReceiver {

    public ContentDetector(Receiver next) {
        super(next);
    }
}
