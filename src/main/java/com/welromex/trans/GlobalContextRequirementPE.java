/*
 * Adds to the library's global context requirement a list of accumulators, stored and returned
 * exactly as given.
 */
package com.welromex.trans;

import com.welromex.xslt3.instruct.Accumulator;
import java.util.List;
import net.sf.saxon.expr.instruct.GlobalContextRequirement;

public class GlobalContextRequirementPE extends GlobalContextRequirement {

    private List<Accumulator> accumulators;

    // the accumulators named in use-accumulators of xsl:global-context-item; null when none
    public List<Accumulator> getAccumulators() {
        return accumulators;
    }

    /**
     * The list is kept by reference, not copied.
     */
    public void setAccumulators(List<Accumulator> accumulators) {
        this.accumulators = accumulators;
    }
}
