// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

import java.util.Iterator;
import java.util.TreeSet;

public class IntArraySet implements IntSet {
    private final TreeSet<Integer> set = new TreeSet<>();

    public IntArraySet() {}

    public IntArraySet(IntSet input) {
        for (IntIterator it = input.iterator(); it.hasNext(); ) {
            add(it.next());
        }
    }

    public IntSet copy() { return new IntArraySet(this); }
    public boolean isEmpty() { return set.isEmpty(); }
    public int size() { return set.size(); }
    public boolean contains(int value) { return set.contains(value); }
    public boolean add(int value) { return set.add(value); }

    public IntSet union(IntSet other) {
        IntArraySet result = new IntArraySet(other);
        result.set.addAll(set);
        return result;
    }

    public IntIterator iterator() {
        Iterator<Integer> it = set.iterator();
        return new IntIterator() {
            public boolean hasNext() { return it.hasNext(); }
            public int next() { return it.next(); }
        };
    }
}
