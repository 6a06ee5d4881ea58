// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTest;

public class TypeHierarchy {
    public static final int SAME_TYPE = 0, SUBSUMES = 1, SUBSUMED_BY = 2, OVERLAPS = 3, DISJOINT = 4;
    protected final Configuration config;

    public TypeHierarchy(Configuration config) { this.config = config; }

    public boolean isSubType(ItemType sub, ItemType sup) {
        int r = relationship(sub, sup);
        return r == SAME_TYPE || r == SUBSUMED_BY;
    }

    // how the instances of t1 relate to those of t2 (one of the constants above)
    public int relationship(ItemType t1, ItemType t2) {
        if (t1.equals(t2)) {
            return SAME_TYPE;
        }
        if (t1 instanceof BuiltInAtomicType && t2 instanceof BuiltInAtomicType) {
            return derives((BuiltInAtomicType) t2, t1) ? SUBSUMES : derives((BuiltInAtomicType) t1, t2) ? SUBSUMED_BY : DISJOINT;
        }
        UType u1 = t1.getUType(), u2 = t2.getUType();
        if (!u1.overlaps(u2)) {
            return DISJOINT;
        }
        boolean c1 = coversUType(t1), c2 = coversUType(t2);
        if (c1 && c2 && u1.equals(u2)) {
            return SAME_TYPE;
        }
        return c1 && u1.subsumes(u2) ? SUBSUMES : c2 && u2.subsumes(u1) ? SUBSUMED_BY : OVERLAPS;
    }

    private static boolean derives(BuiltInAtomicType t, ItemType base) {
        for (; t != null; t = t.getBaseType()) {
            if (t == base) {
                return true;
            }
        }
        return false;
    }

    // whether every item whose kind is in t's UType is an instance of t
    private static boolean coversUType(ItemType t) {
        return t instanceof AnyItemType || t instanceof NumericType || t instanceof NodeKindTest || t.getClass() == NodeTest.class
                || t instanceof BuiltInAtomicType && (t == BuiltInAtomicType.ANY_ATOMIC || ((BuiltInAtomicType) t).getBaseType() == BuiltInAtomicType.ANY_ATOMIC);
    }
}
