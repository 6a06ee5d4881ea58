package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;

public class AttributeGroupDecl extends SchemaStructure {
    public AttributeGroupDecl(StructuredQName name, int fingerprint) {
        super("Attribute Group Definition", name, fingerprint);
    }
}
