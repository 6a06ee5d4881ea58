package com.welromex.ee.validate;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.type.SchemaType;

public class ConstraintChecker extends Sink {
    private ValidationContext context;
    private StartTagBufferEE startTagBuffer;

    public ConstraintChecker(PipelineConfiguration pipe) {
        super(pipe);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void setStartTagBuffer(StartTagBufferEE buffer) {
        startTagBuffer = buffer;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) {
        throw new UnsupportedOperationException("identity constraint checking not yet implemented");
    }
}
