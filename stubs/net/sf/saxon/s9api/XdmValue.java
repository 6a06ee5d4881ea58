// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;

public class XdmValue {
    private final Sequence value;

    protected XdmValue(Sequence value) { this.value = value; }
    public Sequence getUnderlyingValue() { return value; }

    public static XdmValue wrap(Sequence value) {
        // Atomic values stay plain XdmValue here, while Saxon wraps them as XdmAtomicValue.
        return value == null ? null : value instanceof NodeInfo ? new XdmNode((NodeInfo) value) : new XdmValue(value);
    }
}
