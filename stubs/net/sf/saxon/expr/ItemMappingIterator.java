// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

public class ItemMappingIterator<F extends Item, T extends Item> implements SequenceIterator {
    private final SequenceIterator base;
    private final ItemMappingFunction<F, T> action;

    public ItemMappingIterator(SequenceIterator base, ItemMappingFunction<F, T> action) {
        this.base = base;
        this.action = action;
    }

    protected SequenceIterator getBaseIterator() { return base; }
    protected ItemMappingFunction<F, T> getMappingFunction() { return action; }
    public void close() { base.close(); }
    public SequenceIterator getAnother() throws XPathException { return new ItemMappingIterator<>(base.getAnother(), action); }

    @SuppressWarnings("unchecked")
    public T next() throws XPathException {
        for (F item; (item = (F) base.next()) != null; ) {
            T out = action.mapItem(item);
            if (out != null) {
                return out;
            }
        }
        return null;
    }
}
