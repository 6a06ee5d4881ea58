/*
 * An attribute declaration from a compiled schema: its name, fingerprint and simple type, plus
 * default and fixed values that SchemaCompiler sets after construction.
 */
package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SimpleType;

public class AttributeDecl extends SchemaStructure implements SchemaDeclaration {
    private final SimpleType type; // null: xs:anySimpleType
    /**
     * Each is checked against the type before it is stored, and is null when the attribute is
     * absent.
     */
    String defaultValue, fixedValue;

    public AttributeDecl(StructuredQName name, int fingerprint, SimpleType type) {
        super("Attribute Declaration", name, fingerprint);
        this.type = type;
    }

    public SimpleType getSimpleType() {
        return type;
    }
}
