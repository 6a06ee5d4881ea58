package com.welromex.ee.validate;

import com.welromex.ee.schema.ElementDecl;
import java.util.List;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.ValidationFailure;

public class ContentValidator {
    private ValidationContext context;
    private StructuredQName elementName;
    private Location location;

    public static ContentValidator makeValidatorForType(ContentValidator parent, SchemaType type,
            PipelineConfiguration pipe, SequenceReceiver out, List<ValidationFailure> failures) {
        throw new UnsupportedOperationException("content validation not yet implemented");
    }

    public static ContentValidator makeValidator(ElementDecl declaration, StructuredQName name, Location location,
            ValidationContext context, SchemaType type, int mode, PipelineConfiguration pipe, SequenceReceiver out,
            List<ValidationFailure> failures) {
        throw new UnsupportedOperationException("content validation not yet implemented");
    }

    public void setContainingElement(StructuredQName name, Location location) {
        elementName = name;
        this.location = location;
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }
}
