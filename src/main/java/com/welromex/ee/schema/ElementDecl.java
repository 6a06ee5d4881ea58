/*
 * An element declaration built by SchemaCompiler, holding its name, type, nillability, block mask
 * and the identity constraints declared on it.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaType;

public class ElementDecl extends SchemaStructure implements SchemaDeclaration {
    /**
     * Assigned after the declaration is registered, so a content model that refers back to this
     * element finds it while its type is still being built.
     */
    SchemaType type; // null: xs:anyType
    boolean nillable;
    /**
     * A bitwise OR of EXTENSION and RESTRICTION taken from the block attribute; 0 when nothing is
     * blocked.
     */
    int block;
    final List<IdentityConstraint> constraints = new ArrayList<>();

    public ElementDecl(StructuredQName name, int fingerprint, SchemaType type) {
        super("Element Declaration", name, fingerprint);
        this.type = type;
    }

    public SchemaType getType() {
        return type;
    }

    public boolean isNillable() {
        return nillable;
    }

    public int getBlock() {
        return block;
    }

    public List<IdentityConstraint> getIdentityConstraints() {
        return constraints;
    }

    public boolean hasTypeAlternatives() {
        return false; // type alternatives are XSD 1.1 only
    }
}
