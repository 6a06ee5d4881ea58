// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

public interface IntSet {
    IntSet copy();

    boolean isEmpty();

    int size();

    boolean contains(int value);

    // true if the value was not already present
    boolean add(int value);

    IntIterator iterator();

    default IntSet union(IntSet other) {
        IntSet result = new IntArraySet(this);
        for (IntIterator it = other.iterator(); it.hasNext(); ) {
            result.add(it.next());
        }
        return result;
    }
}
