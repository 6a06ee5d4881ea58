// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public interface ItemType {
    // true for atomic types (whose instances are plain atomic values)
    boolean isPlainType();

    ItemType getAtomizedItemType();

    ItemType getPrimitiveItemType();

    UType getUType();
}
