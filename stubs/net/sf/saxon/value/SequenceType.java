// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.FunctionItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.TypeHierarchy;

// an item type with a cardinality (StaticProperty codes)
public final class SequenceType {
    public static final SequenceType SINGLE_ATOMIC = new SequenceType(BuiltInAtomicType.ANY_ATOMIC, StaticProperty.EXACTLY_ONE);
    private final ItemType primaryType;
    private final int cardinality;

    private SequenceType(ItemType primaryType, int cardinality) {
        this.primaryType = primaryType;
        this.cardinality = cardinality;
    }

    public static SequenceType makeSequenceType(ItemType primaryType, int cardinality) {
        return new SequenceType(primaryType, cardinality);
    }

    public ItemType getPrimaryType() { return primaryType; }
    public int getCardinality() { return cardinality; }

    public boolean matches(Sequence value, TypeHierarchy th) throws XPathException {
        SequenceIterator it = value.iterate();
        int n = 0;
        for (Item item; (item = it.next()) != null; n++) {
            if (!(primaryType instanceof NodeTest ? item instanceof NodeInfo && ((NodeTest) primaryType).matchesNode((NodeInfo) item)
                    : item instanceof AtomicValue ? th.isSubType(((AtomicValue) item).getItemType(), primaryType)
                    : primaryType instanceof AnyItemType || primaryType instanceof FunctionItemType && item instanceof Function)) {
                return false;
            }
        }
        int need = n == 0 ? StaticProperty.ALLOWS_ZERO : n == 1 ? StaticProperty.ALLOWS_ONE : StaticProperty.ALLOWS_MANY;
        return (cardinality & need) != 0;
    }
}
