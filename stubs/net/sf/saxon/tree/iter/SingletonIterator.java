// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import java.util.List;
import net.sf.saxon.om.Item;

public class SingletonIterator {
    public static UnfailingIterator makeIterator(Item item) { return item == null ? EmptyIterator.INSTANCE : new ListIterator(List.of(item)); }
}
