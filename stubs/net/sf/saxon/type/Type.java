// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.value.AtomicValue;

public final class Type {
    // node kinds
    public static final int ELEMENT = 1, ATTRIBUTE = 2, TEXT = 3, PROCESSING_INSTRUCTION = 7, COMMENT = 8, DOCUMENT = 9,
            NAMESPACE = 13;

    private Type() {
    }

    // whether values of the two types can always be compared (with lt/gt too if ordered)
    public static boolean isGuaranteedComparable(BuiltInAtomicType t1, BuiltInAtomicType t2, boolean ordered) {
        if (ordered && !(t1.isOrdered(false) && t2.isOrdered(false))) {
            return false;
        }
        UType u = t1.getUType().union(t2.getUType());
        return t1 != BuiltInAtomicType.ANY_ATOMIC && t2 != BuiltInAtomicType.ANY_ATOMIC && (t1.getUType().equals(t2.getUType())
                || NumericType.getInstance().getUType().subsumes(u) || UType.STRING_LIKE.subsumes(u));
    }

    public static ItemType getCommonSuperType(ItemType t1, ItemType t2, TypeHierarchy th) {
        int r = th.relationship(t1, t2);
        if (r == TypeHierarchy.SAME_TYPE || r == TypeHierarchy.SUBSUMES) {
            return t1;
        } else if (r == TypeHierarchy.SUBSUMED_BY) {
            return t2;
        } else if (t1 instanceof BuiltInAtomicType && t2 instanceof BuiltInAtomicType) {
            BuiltInAtomicType b = (BuiltInAtomicType) t1;
            while (!th.isSubType(t2, b)) {
                b = b.getBaseType();
            }
            return b;
        }
        UType u = t1.getUType().union(t2.getUType());
        return UType.ANY_NODE.subsumes(u) ? new NodeTest() : UType.ANY_ATOMIC.subsumes(u) ? BuiltInAtomicType.ANY_ATOMIC
                : AnyItemType.getInstance();
    }

    public static String displayTypeName(Item item) {
        if (item instanceof AtomicValue) {
            return ((AtomicValue) item).getItemType().getDisplayName();
        } else if (item instanceof NodeInfo) {
            return UType.fromTypeCode(((NodeInfo) item).getNodeKind()) + "()";
        }
        return item instanceof Function ? "function(*)" : "item()";
    }
}
