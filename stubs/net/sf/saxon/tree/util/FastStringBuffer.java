// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.tree.util;

public class FastStringBuffer implements CharSequence {
    private final StringBuilder sb;

    public FastStringBuffer(int initialSize) { sb = new StringBuilder(initialSize); }

    public FastStringBuffer cat(CharSequence s) {
        sb.append(s);
        return this;
    }

    public void setLength(int length) { sb.setLength(length); }
    public int length() { return sb.length(); }
    public char charAt(int index) { return sb.charAt(index); }
    public CharSequence subSequence(int start, int end) { return sb.subSequence(start, end); }
    public String toString() { return sb.toString(); }
}
