// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.value.AtomicValue;

public abstract class Converter {
    /**
     * Ignores the conversion rules and fails with ClassCastException on a target that is not built
     * in, unlike Saxon, which gets a converter from the rules.
     */
    public static ConversionResult convert(AtomicValue value, AtomicType targetType, ConversionRules rules) {
        return ((BuiltInAtomicType) targetType).cast(value);
    }
}
