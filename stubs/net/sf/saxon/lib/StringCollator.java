// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public interface StringCollator {
    String getCollationURI();

    int compareStrings(CharSequence a, CharSequence b);

    // a key that is equal for strings the collation treats as equal, and ordered as they are
    Comparable<?> getCollationKey(CharSequence s);
}
