// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.ma.map;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.*;

public class MapUntypedContains extends MapContains {
    protected boolean contains(HashTrieMap map, AtomicValue key) throws XPathException {
        Object d = key instanceof UntypedAtomicValue ? BuiltInAtomicType.DOUBLE.getStringConverter(null).convertString(key.getStringValue()) : null;
        return map.get(key) != null || d instanceof AtomicValue a && map.get(a) != null;
    }
}
