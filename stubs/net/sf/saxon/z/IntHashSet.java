// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

public class IntHashSet extends IntArraySet {
    /**
     * The capacity argument is ignored in this stub, and the set grows as needed, whereas Saxon's
     * IntHashSet uses it to size its hash table.
     */
    public IntHashSet(int capacity) {}
}
