// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import java.util.List;
import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.om.Item;

public class ListIterator implements UnfailingIterator, LastPositionFinder, LookaheadIterator {
    private final List<? extends Item> list;
    private int index;

    public ListIterator(List<? extends Item> list) { this.list = list; }
    public boolean hasNext() { return index < list.size(); }
    public Item next() { return index < list.size() ? list.get(index++) : null; }
    public int getLength() { return list.size(); }
    public UnfailingIterator getAnother() { return new ListIterator(list); }
    public int getProperties() { return LAST_POSITION_FINDER | LOOKAHEAD; }
}
