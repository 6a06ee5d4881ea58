// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;

public class TypeHierarchy {
    public static final int SAME_TYPE = 0, SUBSUMES = 1, SUBSUMED_BY = 2, OVERLAPS = 3, DISJOINT = 4;

    /**
     * The configuration is ignored here, unlike Saxon, which keeps it to resolve schema types.
     */
    public TypeHierarchy(Configuration config) {}

    public boolean isSubType(ItemType sub, ItemType sup) {
        int r = relationship(sub, sup);
        return r == SAME_TYPE || r == SUBSUMED_BY;
    }

    public int relationship(ItemType t1, ItemType t2) {
        if (t1.equals(t2)) {
            return SAME_TYPE;
        } else if (t1 instanceof BuiltInAtomicType a && t2 instanceof BuiltInAtomicType b) {
            return b.derivesFrom(a) ? SUBSUMES : a.derivesFrom(b) ? SUBSUMED_BY : DISJOINT;
        }
        UType u1 = t1.getUType(), u2 = t2.getUType();
        boolean c1 = coversUType(t1), c2 = coversUType(t2);
        return !u1.overlaps(u2) ? DISJOINT : c1 && c2 && u1.equals(u2) ? SAME_TYPE : c1 && u1.subsumes(u2) ? SUBSUMES
                : c2 && u2.subsumes(u1) ? SUBSUMED_BY : OVERLAPS;
    }

    private static boolean coversUType(ItemType t) {
        return t instanceof AnyItemType || t instanceof NumericType || t instanceof NodeKindTest || t.getClass() == NodeTest.class
                || t instanceof BuiltInAtomicType b && (b == BuiltInAtomicType.ANY_ATOMIC || b.getBaseType() == BuiltInAtomicType.ANY_ATOMIC);
    }
}
