package com.welromex.ee.stream.om;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.value.UntypedAtomicValue;

// a streamed element or document node: its children are seen once and not kept
public class FleetingParentNode {

    private final SchemaType type;
    private String stringValue;

    public FleetingParentNode(SchemaType type) {
        this.type = type;
    }

    public void setStringValue(CharSequence value) {
        stringValue = value.toString();
    }

    public Sequence atomize() {
        if (type == Untyped.getInstance()) {
            return new UntypedAtomicValue(stringValue);
        }
        throw new UnsupportedOperationException("typed value of a streamed node of type " + type);
    }
}
