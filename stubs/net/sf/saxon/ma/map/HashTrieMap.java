// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.ma.map;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.value.AtomicValue;

public class HashTrieMap implements Item {
    private final Map<AtomicMatchKey, Sequence> entries = new HashMap<>();
    private final int implicitTimezone;

    public HashTrieMap(XPathContext context) { implicitTimezone = context.getImplicitTimezone(); }

    /**
     * This changes the map in place and returns it, while Saxon's addEntry returns a new map and
     * leaves this one unchanged.
     */
    public HashTrieMap addEntry(AtomicValue key, Sequence value) throws NoDynamicContextException {
        entries.put(key.getXPathComparable(false, null, implicitTimezone), value);
        return this;
    }

    public Sequence get(AtomicValue key) throws NoDynamicContextException {
        return entries.get(key.getXPathComparable(false, null, implicitTimezone));
    }

    public String getStringValue() { throw new UnsupportedOperationException("a map has no string value"); }
    public Sequence atomize() { throw new UnsupportedOperationException("a map cannot be atomized"); }
}
