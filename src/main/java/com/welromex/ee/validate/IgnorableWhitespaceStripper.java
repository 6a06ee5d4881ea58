package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;

public class IgnorableWhitespaceStripper extends ProxyReceiver {
    public IgnorableWhitespaceStripper(Receiver next) {
        super(next);
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) {
        throw new UnsupportedOperationException("ignorable whitespace stripping not yet implemented");
    }
}
