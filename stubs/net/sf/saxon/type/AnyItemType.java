// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public enum AnyItemType implements ItemType {
    INSTANCE;

    public static AnyItemType getInstance() { return INSTANCE; }
    public boolean isPlainType() { return false; }
    public ItemType getAtomizedItemType() { return BuiltInAtomicType.ANY_ATOMIC; }
    public ItemType getPrimitiveItemType() { return this; }
    public UType getUType() { return UType.ANY_NODE.union(UType.ANY_ATOMIC).union(UType.FUNCTION); }
    public String toString() { return "item()"; }
}
