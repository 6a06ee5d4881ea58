/*
 * Refines the relationship between two item types when either is a user-defined schema type, and
 * leaves built-in pairs to the base TypeHierarchy. Equal types, and types on one base-type chain,
 * are settled directly by walking getBaseType links. Other pairs are compared through their
 * nearest built-in ancestors, and the answer is weakened to what still holds for the user types.
 */
package com.welromex.ee.config;

import com.welromex.ee.schema.UserDefinedType;
import net.sf.saxon.Configuration;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.TypeHierarchy;

// Adds user-defined (schema) types, related through their chains of base types; isSubType follows.
public class TypeHierarchyEE extends TypeHierarchy {

    public TypeHierarchyEE(Configuration config) {
        super(config);
    }

    @Override
    public int relationship(ItemType a, ItemType b) {
        // Only pairs with a user-defined side are handled here; two built-in types keep the
        // base-class answer.
        if (!(a instanceof UserDefinedType || b instanceof UserDefinedType)) {
            return super.relationship(a, b);
        }
        if (a.equals(b)) {
            return SAME_TYPE;
        } else if (derivesFrom(a, b)) {
            return SUBSUMED_BY;
        } else if (derivesFrom(b, a)) {
            return SUBSUMES;
        }
        // ra and rb are the nearest ancestors that are not user-defined; a built-in side maps to
        // itself, so a == ra tests whether a is built-in.
        ItemType ra = builtIn(a), rb = builtIn(b);
        // For example, a user type restricting xs:integer compared with xs:decimal gives
        // SUBSUMED_BY here, which carries over because b is built-in; two user types that both
        // restrict xs:string give SAME_TYPE here but end as OVERLAPS.
        int r = super.relationship(ra, rb);
        // a user type lies within its built-in ancestor, so only containment by a built-in type carries over
        return r == DISJOINT ? DISJOINT : a == ra && r <= SUBSUMES ? SUBSUMES
                : b == rb && (r == SAME_TYPE || r == SUBSUMED_BY) ? SUBSUMED_BY : OVERLAPS;
    }

    /**
     * Walks t's base-type chain upward and compares each ancestor, not t itself, with base; the
     * walk stops after the first ancestor that is not user-defined. For example, with C
     * restricting B and B restricting xs:string, derivesFrom(C, xs:string) visits B, then
     * xs:string, and returns true.
     */
    private static boolean derivesFrom(Object t, Object base) {
        while (t instanceof UserDefinedType) {
            t = ((UserDefinedType) t).getBaseType();
            if (base.equals(t)) {
                return true;
            }
        }
        return false;
    }

    private static ItemType builtIn(ItemType t) {
        SchemaType x = t instanceof UserDefinedType ? (SchemaType) t : null;
        while (x instanceof UserDefinedType) {
            x = ((UserDefinedType) x).getBaseType();
        }
        // A type that is not user-defined comes back unchanged; a chain ending in null, or in a
        // schema type that is not an ItemType, falls back to xs:anyAtomicType.
        return x == null ? t : x instanceof ItemType ? (ItemType) x : BuiltInAtomicType.ANY_ATOMIC;
    }
}
