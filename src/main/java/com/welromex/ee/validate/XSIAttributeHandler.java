package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SimpleType;

public class XSIAttributeHandler extends ProxyReceiver {
    private ValidationContext context;

    public XSIAttributeHandler(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
            throws XPathException {
        if (name.getURI().equals("http://www.w3.org/2001/XMLSchema-instance")) {
            throw new UnsupportedOperationException("xsi:" + name.getLocalPart() + " handling not yet implemented");
        }
        super.attribute(name, type, value, location, properties);
    }
}
