// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.ma.map;

import net.sf.saxon.expr.*;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.*;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.*;

public class MapContains extends SystemFunction {
    public MapContains() { super("contains", BuiltInAtomicType.BOOLEAN, StaticProperty.EXACTLY_ONE); }

    /**
     * This answers true if any of several keys is present, while map:contains in Saxon takes
     * exactly one key.
     */
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
        SequenceIterator keys = Atomizer.atomize(args[1].iterate());
        for (Item k; (k = keys.next()) != null; ) {
            if (contains((HashTrieMap) args[0].head(), (AtomicValue) k)) {
                return BooleanValue.TRUE;
            }
        }
        return BooleanValue.FALSE;
    }

    protected boolean contains(HashTrieMap map, AtomicValue key) throws XPathException { return map.get(key) != null; }
}
