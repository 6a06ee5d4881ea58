// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import net.sf.saxon.type.BuiltInAtomicType;

public class UntypedAtomicValue extends StringValue {
    public UntypedAtomicValue(CharSequence value) { super(value, BuiltInAtomicType.UNTYPED_ATOMIC); }
}
