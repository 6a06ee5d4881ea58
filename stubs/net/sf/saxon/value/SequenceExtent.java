// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

public class SequenceExtent implements GroundedValue {
    private final List<? extends Item> items;

    public SequenceExtent(List<? extends Item> items) { this.items = items; }
    public static GroundedValue makeSequenceExtent(List<? extends Item> items) { return new SequenceExtent(new ArrayList<>(items)); }

    public static GroundedValue makeSequenceExtent(SequenceIterator iter) throws XPathException {
        List<Item> list = new ArrayList<>();
        for (Item item; (item = iter.next()) != null; ) {
            list.add(item);
        }
        return new SequenceExtent(list);
    }

    public Item head() { return items.isEmpty() ? null : items.get(0); }
    public UnfailingIterator iterate() { return new ListIterator(items); }
    public int getLength() { return items.size(); }
}
