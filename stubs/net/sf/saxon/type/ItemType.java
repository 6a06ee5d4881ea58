// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public interface ItemType {
    boolean isPlainType();
    ItemType getAtomizedItemType();
    ItemType getPrimitiveItemType();
    UType getUType();
}
