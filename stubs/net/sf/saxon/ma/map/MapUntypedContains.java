// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.ma.map;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.*;

// as MapContains, but an untypedAtomic key also matches a numeric key of equal xs:double value
public class MapUntypedContains extends MapContains {
    protected boolean contains(HashTrieMap map, AtomicValue key) throws XPathException {
        if (map.get(key) != null) {
            return true;
        }
        if (key instanceof UntypedAtomicValue) {
            Object d = BuiltInAtomicType.DOUBLE.getStringConverter(null).convertString(key.getStringValue());
            return d instanceof AtomicValue && map.get((AtomicValue) d) != null;
        }
        return false;
    }
}
