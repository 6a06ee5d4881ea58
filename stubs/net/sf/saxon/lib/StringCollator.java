// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public interface StringCollator {
    String getCollationURI();
    Comparable<?> getCollationKey(CharSequence s);
}
