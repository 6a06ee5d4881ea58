/*
 * Shared base of user-defined simple and complex types. It records the base type, the derivation
 * method and a block mask, and on each base it keeps the list of types derived from it by
 * extension. setBaseType maintains that reverse list, and derivationError walks up the base-type
 * chain to decide whether one type may stand for another under a block mask.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;

public abstract class UserDefinedType extends SchemaStructure implements SchemaType {
    // derivation methods, also the bits of a block mask
    public static final int RESTRICTION = 1, EXTENSION = 2, UNION = 4, LIST = 8;
    private SchemaType baseType;
    private int derivation;
    private final int block;
    private final List<UserDefinedType> extensions = new ArrayList<>();

    protected UserDefinedType(String kind, StructuredQName name, int fingerprint, int block) {
        super(kind, name, fingerprint);
        this.block = block;
    }

    public void setBaseType(SchemaType base, int derivation) {
        baseType = base;
        this.derivation = derivation;
        // Only extension links are recorded, never a type on itself, and the contains check keeps
        // repeated calls with the same base from adding duplicates.
        if (derivation == EXTENSION && base instanceof UserDefinedType u && u != this && !u.extensions.contains(this)) {
            u.extensions.add(this);
        }
    }

    public SchemaType getBaseType() {
        return baseType;
    }

    public int getDerivationMethod() {
        return derivation;
    }

    public int getBlock() {
        return block;
    }

    public Collection<UserDefinedType> getExtensionTypes() {
        return extensions;
    }

    // null if derived may stand for base with no step's method in block (or in base's own block mask)
    static String derivationError(SchemaType derived, SchemaType base, int block) {
        // The caller's block is merged with the base's own mask, so either one can forbid a
        // method.
        int mask = block | (base instanceof UserDefinedType u ? u.block : 0);
        // The walk compares types by identity; when derived is base itself it passes at once, with
        // no steps.
        for (SchemaType t = derived; t != base; ) {
            // Built-in atomic types continue through their own base, and any other type ends the
            // chain. Reaching null before base means derived is not below base at all.
            SchemaType next = t instanceof UserDefinedType u ? u.baseType
                    : t instanceof BuiltInAtomicType b ? b.getBaseType() : null;
            if (next == null) {
                return "Type " + derived.getStructuredQName() + " is not derived from " + base.getStructuredQName();
            }
            // A built-in step counts as restriction. E.g. with mask RESTRICTION (1), any step made
            // by restriction fails, while an extension step (2) passes.
            if (((t instanceof UserDefinedType u ? u.derivation : RESTRICTION) & mask) != 0) {
                return "Derivation of type " + derived.getStructuredQName() + " from " + base.getStructuredQName()
                        + " is blocked";
            }
            t = next;
        }
        return null;
    }
}
