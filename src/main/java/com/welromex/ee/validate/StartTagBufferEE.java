package com.welromex.ee.validate;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.StartTagBuffer;

public class StartTagBufferEE extends StartTagBuffer {
    public StartTagBufferEE(Receiver next) {
        super(next);
    }
}
