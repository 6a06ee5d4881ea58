// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.value.AtomicValue;

public class Type {
    public static final int ELEMENT = 1, ATTRIBUTE = 2, TEXT = 3, PROCESSING_INSTRUCTION = 7, COMMENT = 8, DOCUMENT = 9;

    public static boolean isGuaranteedComparable(BuiltInAtomicType t1, BuiltInAtomicType t2, boolean ordered) {
        UType u1 = t1.getUType(), u2 = t2.getUType(), u = u1.union(u2);
        return (!ordered || t1.isOrdered(false) && t2.isOrdered(false)) && t1 != BuiltInAtomicType.ANY_ATOMIC
                && t2 != BuiltInAtomicType.ANY_ATOMIC && (u1.equals(u2) || NumericType.INSTANCE.getUType().subsumes(u) || UType.STRING_LIKE.subsumes(u));
    }

    public static ItemType getCommonSuperType(ItemType t1, ItemType t2, TypeHierarchy th) {
        int r = th.relationship(t1, t2);
        if (r == TypeHierarchy.SAME_TYPE || r == TypeHierarchy.SUBSUMES) {
            return t1;
        } else if (r == TypeHierarchy.SUBSUMED_BY) {
            return t2;
        } else if (t1 instanceof BuiltInAtomicType b && t2 instanceof BuiltInAtomicType b2) {
            while (!b2.derivesFrom(b)) {
                b = b.getBaseType();
            }
            return b;
        }
        UType u = t1.getUType().union(t2.getUType());
        return UType.ANY_NODE.subsumes(u) ? new NodeTest() : UType.ANY_ATOMIC.subsumes(u) ? BuiltInAtomicType.ANY_ATOMIC : AnyItemType.INSTANCE;
    }

    public static String displayTypeName(Item item) {
        return item instanceof AtomicValue a ? a.getItemType().getDisplayName() : item instanceof NodeInfo n
                ? UType.fromTypeCode(n.getNodeKind()) + "()" : item instanceof Function ? "function(*)" : "item()";
    }
}
