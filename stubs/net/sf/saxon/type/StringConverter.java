// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.value.AtomicValue;

public class StringConverter {
    private final BuiltInAtomicType target;

    public StringConverter(BuiltInAtomicType target) { this.target = target; }
    public ConversionResult convertString(CharSequence s) { return target.parse(s, null); }
    public ConversionResult convert(AtomicValue value) { return convertString(value.getStringValue()); }
}
