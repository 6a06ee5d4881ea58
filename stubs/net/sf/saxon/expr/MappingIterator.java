// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.om.FocusTrackingIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class MappingIterator implements SequenceIterator {
    public interface Mapper { SequenceIterator map(Item item) throws XPathException; }

    private final SequenceIterator base;
    private final Mapper mapper;
    private SequenceIterator current;

    public MappingIterator(SequenceIterator base, Mapper mapper) {
        this.base = base;
        this.mapper = mapper;
    }

    // each item of base mapped to action's value with the item as focus; a copy maps a copy of base with a focus of its own
    public static MappingIterator map(SequenceIterator base, Expression action, XPathContext context) {
        FocusTrackingIterator focus = new FocusTrackingIterator(base);
        XPathContext c = context.newContext();
        c.setCurrentIterator(focus);
        return new MappingIterator(focus, item -> action.iterate(c)) {
            public SequenceIterator getAnother() throws XPathException { return map(base.getAnother(), action, context); }
        };
    }

    public void close() { base.close(); }
    public SequenceIterator getAnother() throws XPathException { return new MappingIterator(base.getAnother(), mapper); }

    public Item next() throws XPathException {
        while (true) {
            Item item = current == null ? null : current.next();
            if (item != null) {
                return item;
            }
            Item b = base.next();
            if (b == null) {
                return null;
            }
            current = mapper.map(b);
        }
    }
}
