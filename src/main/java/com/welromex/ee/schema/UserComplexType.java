/*
 * Models a user-defined complex type: its content variety, the particle tree of its content model,
 * an optional simple content type and its attribute uses. A particle wraps either an element
 * declaration or a nested model group, so the content model is a tree of groups whose leaves are
 * elements. atomize uses the simple content type when one is set. checkTypeDerivation turns the
 * shared derivation check's message into an exception.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ComplexType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

public class UserComplexType extends UserDefinedType implements ComplexType {
    /**
     * Values of variety; a new type starts at EMPTY because the int field defaults to 0.
     */
    public static final int EMPTY = 0, SIMPLE = 1, ELEMENT_ONLY = 2, MIXED = 3;

    // exactly one of element and group is set; maxOccurs -1 is unbounded
    public record Particle(int minOccurs, int maxOccurs, ElementDecl element, ModelGroup group) {}

    public record ModelGroup(String compositor, List<Particle> particles) {}

    public record AttributeUse(AttributeDecl declaration, boolean required, String defaultValue, String fixedValue) {}

    /**
     * Non-final and package-private, and nothing in this class sets them, so a new type has
     * variety EMPTY, no particle and no simple content type until they are set from within the
     * package.
     */
    int variety;
    Particle particle;
    SimpleType simpleContentType;
    /**
     * getAttributeUses hands out this list itself, so additions through it change the type.
     */
    final List<AttributeUse> attributeUses = new ArrayList<>();

    public UserComplexType(StructuredQName name, int fingerprint, int block) {
        super("Complex Type Definition", name, fingerprint, block);
    }

    public boolean isSimpleType() {
        return false;
    }

    public int getVariety() {
        return variety;
    }

    public Particle getParticle() {
        return particle;
    }

    public SimpleType getSimpleContentType() {
        return simpleContentType;
    }

    public Sequence atomize(CharSequence value) throws XPathException {
        // With no simple content type, e.g. for element-only content, the interface's default
        // atomize is used.
        return simpleContentType != null ? simpleContentType.atomize(value) : ComplexType.super.atomize(value);
    }

    public List<AttributeUse> getAttributeUses() {
        return attributeUses;
    }

    public static void checkTypeDerivation(ComplexType derived, SchemaType base, int block) throws SchemaException {
        // A null message means the derivation is allowed, so nothing is thrown.
        String err = derivationError(derived, base, block);
        if (err != null) {
            throw new SchemaException(err);
        }
    }
}
