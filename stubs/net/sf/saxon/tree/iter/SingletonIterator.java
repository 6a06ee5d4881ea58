// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.iter;

import java.util.Collections;
import net.sf.saxon.om.Item;

public final class SingletonIterator {
    private SingletonIterator() {
    }

    // an iterator over the item, or over nothing if it is null
    public static UnfailingIterator makeIterator(Item item) {
        return item == null ? EmptyIterator.getInstance() : new ListIterator(Collections.singletonList(item));
    }
}
