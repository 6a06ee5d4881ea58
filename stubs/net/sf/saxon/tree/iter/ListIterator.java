// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import java.util.List;
import net.sf.saxon.om.Item;

public class ListIterator implements UnfailingIterator {
    private final List<? extends Item> list;
    private int index;

    public ListIterator(List<? extends Item> list) { this.list = list; }
    public Item next() { return index < list.size() ? list.get(index++) : null; }
    public UnfailingIterator getAnother() { return new ListIterator(list); }
}
