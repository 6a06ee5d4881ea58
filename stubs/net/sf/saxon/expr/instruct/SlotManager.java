// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.om.StructuredQName;

public class SlotManager {
    private int n;

    /**
     * The name is ignored here; Saxon records it.
     */
    public int allocateSlotNumber(StructuredQName name) { return n++; }
}
