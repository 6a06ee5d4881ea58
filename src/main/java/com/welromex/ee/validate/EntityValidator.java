package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;

public class EntityValidator extends ProxyReceiver {
    private ValidationContext context;

    public EntityValidator(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) {
        throw new UnsupportedOperationException("ENTITY validation not yet implemented");
    }
}
