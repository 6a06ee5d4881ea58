// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.type.BuiltInAtomicType;

public class BooleanValue extends AtomicValue {
    public static final BooleanValue TRUE = new BooleanValue(true), FALSE = new BooleanValue(false);
    private final boolean value;

    private BooleanValue(boolean value) {
        super(BuiltInAtomicType.BOOLEAN);
        this.value = value;
    }

    public static BooleanValue get(boolean value) { return value ? TRUE : FALSE; }
    public boolean getBooleanValue() { return value; }
    public String getStringValue() { return String.valueOf(value); }
}
