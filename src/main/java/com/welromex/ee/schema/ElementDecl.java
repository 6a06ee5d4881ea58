package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaType;

public class ElementDecl extends SchemaStructure implements SchemaDeclaration {
    private final SchemaType type;

    public ElementDecl(StructuredQName name, int fingerprint, SchemaType type) {
        super("Element Declaration", name, fingerprint);
        this.type = type;
    }

    public SchemaType getType() {
        return type;
    }

    public boolean hasTypeAlternatives() {
        return false; // type alternatives are XSD 1.1 only
    }
}
