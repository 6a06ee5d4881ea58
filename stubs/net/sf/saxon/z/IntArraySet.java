// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.z;

import java.util.Arrays;

// a set of ints held as a sorted array; iterates in ascending order
public class IntArraySet implements IntSet {
    private int[] contents = new int[4];
    private int size;

    public IntArraySet() {
    }

    public IntArraySet(IntSet input) {
        for (IntIterator it = input.iterator(); it.hasNext(); ) {
            add(it.next());
        }
    }

    public IntSet copy() {
        IntArraySet s = new IntArraySet();
        s.contents = contents.clone();
        s.size = size;
        return s;
    }

    public boolean isEmpty() { return size == 0; }
    public int size() { return size; }
    public boolean contains(int value) { return Arrays.binarySearch(contents, 0, size, value) >= 0; }

    public boolean add(int value) {
        int pos = Arrays.binarySearch(contents, 0, size, value);
        if (pos >= 0) {
            return false;
        }
        pos = -pos - 1;
        if (size == contents.length) {
            contents = Arrays.copyOf(contents, size * 2);
        }
        System.arraycopy(contents, pos, contents, pos + 1, size - pos);
        contents[pos] = value;
        size++;
        return true;
    }

    public IntIterator iterator() {
        return new IntIterator() {
            int i;

            public boolean hasNext() { return i < size; }
            public int next() { return contents[i++]; }
        };
    }
}
