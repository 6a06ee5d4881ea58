// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public enum NumericType implements ItemType {
    INSTANCE;

    public static NumericType getInstance() { return INSTANCE; }
    public boolean isPlainType() { return true; }
    public ItemType getAtomizedItemType() { return this; }
    public ItemType getPrimitiveItemType() { return this; }
    public UType getUType() { return UType.DECIMAL.union(UType.FLOAT).union(UType.DOUBLE); }
    public String toString() { return "xs:numeric"; }
}
