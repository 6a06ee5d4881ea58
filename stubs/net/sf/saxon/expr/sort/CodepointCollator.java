// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

import net.sf.saxon.lib.StringCollator;

public final class CodepointCollator implements StringCollator {
    private static final CodepointCollator INSTANCE = new CodepointCollator();

    public static CodepointCollator getInstance() { return INSTANCE; }
    public String getCollationURI() { return "http://www.w3.org/2005/xpath-functions/collation/codepoint"; }

    // Unicode codepoint order (UTF-16 order differs for supplementary characters)
    public int compareStrings(CharSequence a, CharSequence b) { return compare(a.toString(), b.toString()); }

    private static int compare(String a, String b) {
        int i = 0, j = 0;
        while (i < a.length() && j < b.length()) {
            int x = a.codePointAt(i), y = b.codePointAt(j);
            if (x != y) {
                return x < y ? -1 : 1;
            }
            i += Character.charCount(x);
            j += Character.charCount(y);
        }
        return Integer.compare(a.length() - i, b.length() - j);
    }

    public Comparable<?> getCollationKey(CharSequence s) { return s.toString(); }
}
