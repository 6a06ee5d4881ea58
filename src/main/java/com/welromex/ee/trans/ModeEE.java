/*
 * Extends the simple mode with a list of accumulators. The list is set after construction and read
 * through getAccumulators.
 */
package com.welromex.ee.trans;

import com.welromex.xslt3.instruct.Accumulator;
import java.util.List;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.SimpleMode;

public class ModeEE extends SimpleMode {

    private List<Accumulator> accumulators;

    public ModeEE(StructuredQName modeName, CompilerInfo compilerInfo) {
        super(modeName);
    }

    // the accumulators named in use-accumulators of xsl:mode; null when none
    public List<Accumulator> getAccumulators() {
        return accumulators;
    }

    public void setAccumulators(List<Accumulator> accumulators) {
        this.accumulators = accumulators;
    }
}
