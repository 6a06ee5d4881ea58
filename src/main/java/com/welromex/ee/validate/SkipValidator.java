/*
 * Used where content is not validated: whatever type an element or attribute arrives with, it
 * leaves this stage without a schema type. Other events pass through untouched.
 */
package com.welromex.ee.validate;

import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Untyped;

// Removes type annotations: elements become untyped, attributes untypedAtomic.
public class SkipValidator extends ProxyReceiver {
    private ValidationContext context;

    public SkipValidator(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
        // Calls nextReceiver directly rather than super, so the incoming type never reaches later
        // stages; name, location and properties are kept as given.
        nextReceiver.startElement(name, Untyped.getInstance(), location, properties);
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location location, int properties)
            throws XPathException {
        // The value is forwarded as is; only its type is replaced.
        nextReceiver.attribute(name, BuiltInAtomicType.UNTYPED_ATOMIC, value, location, properties);
    }
}
