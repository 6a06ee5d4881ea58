// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

public interface IntSet {
    IntSet copy();
    boolean isEmpty();
    int size();
    boolean contains(int value);
    boolean add(int value);
    IntIterator iterator();
    IntSet union(IntSet other);
}
