package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;

public class ValidationStack extends ProxyReceiver {
    private final int mode; // 1 strict, 2 lax
    private final SchemaType topLevelType;
    private ValidationContext context;
    private NodeName topLevelElement;
    private ContentValidator initialValidator;

    public ValidationStack(Receiver next, int mode, SchemaType topLevelType) {
        super(next);
        this.mode = mode;
        this.topLevelType = topLevelType;
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void setTopLevelElement(NodeName name) {
        topLevelElement = name;
    }

    public void setInitialValidator(ContentValidator validator) {
        initialValidator = validator;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) {
        throw new UnsupportedOperationException("element validation not yet implemented");
    }
}
