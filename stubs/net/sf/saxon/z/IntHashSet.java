// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

import java.util.HashSet;
import java.util.Iterator;

public class IntHashSet implements IntSet {
    private final HashSet<Integer> set;

    public IntHashSet(int capacity) { set = new HashSet<>(capacity); }

    public IntSet copy() {
        IntHashSet s = new IntHashSet(set.size());
        s.set.addAll(set);
        return s;
    }

    public boolean isEmpty() { return set.isEmpty(); }
    public int size() { return set.size(); }
    public boolean contains(int value) { return set.contains(value); }
    public boolean add(int value) { return set.add(value); }

    public IntIterator iterator() {
        Iterator<Integer> it = set.iterator();
        return new IntIterator() {
            public boolean hasNext() { return it.hasNext(); }
            public int next() { return it.next(); }
        };
    }
}
