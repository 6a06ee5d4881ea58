/*
 * Checks that every attribute typed ENTITY, ENTITIES or a type derived from them names an unparsed
 * entity that the document declared, and passes all events on unchanged. Entity names are
 * collected from setUnparsedEntity calls, so a name is found only if it was announced before the
 * attribute that uses it.
 */
package com.welromex.ee.validate;

import java.util.HashSet;
import java.util.Set;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SimpleType;

public class EntityValidator extends ProxyReceiver {
    private ValidationContext context;
    private final Set<String> entities = new HashSet<>();

    public EntityValidator(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void setUnparsedEntity(String name, String systemId, String publicId) throws XPathException {
        entities.add(name);
        super.setUnparsedEntity(name, systemId, publicId);
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        // tokens yields nothing unless the attribute's type is ENTITY, derived from it, or a list
        // of it, so other attributes skip the check entirely.
        for (String entity : IdValidator.tokens(type, "ENTITY", value)) {
            if (!entities.contains(entity)) {
                // setValidationContext must have been called first; report may throw once the
                // error limit is reached, and then the attribute is not forwarded.
                context.report("No unparsed entity " + entity, "cvc-datatype-valid.1", loc);
            }
        }
        super.attribute(name, type, value, loc, props);
    }
}
