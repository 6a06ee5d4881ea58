/*
 * Holds a streamed parent node's schema type and, once set, its string value. atomize asks the
 * type to atomize that string, so setStringValue must be called before atomize.
 */
package com.welromex.ee.stream.om;

import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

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

    public Sequence atomize() throws XPathException {
        return type.atomize(stringValue);
    }
}
