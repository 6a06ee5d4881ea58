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

public record SequenceType(ItemType primaryType, int cardinality) {
    public static final SequenceType SINGLE_ATOMIC = new SequenceType(BuiltInAtomicType.ANY_ATOMIC, StaticProperty.EXACTLY_ONE);

    public static SequenceType makeSequenceType(ItemType primaryType, int cardinality) { return new SequenceType(primaryType, cardinality); }
    public ItemType getPrimaryType() { return primaryType; }
    public int getCardinality() { return cardinality; }

    public boolean matches(Sequence value, TypeHierarchy th) throws XPathException {
        SequenceIterator it = value.iterate();
        int n = 0;
        for (Item item; (item = it.next()) != null; n++) {
            // Any Function satisfies a function item type here, with its signature unchecked,
            // whereas Saxon also checks an item's arity and argument and result types against the
            // type's signature.
            if (!(primaryType instanceof NodeTest t ? item instanceof NodeInfo node && t.matchesNode(node)
                    : item instanceof AtomicValue a ? th.isSubType(a.getItemType(), primaryType)
                    : primaryType instanceof AnyItemType || primaryType instanceof FunctionItemType && item instanceof Function)) {
                return false;
            }
        }
        return (cardinality & (n == 0 ? StaticProperty.ALLOWS_ZERO : n == 1 ? StaticProperty.ALLOWS_ONE : StaticProperty.ALLOWS_MANY)) != 0;
    }
}
