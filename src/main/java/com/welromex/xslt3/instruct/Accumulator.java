package com.welromex.xslt3.instruct;

import net.sf.saxon.om.StructuredQName;

// A compiled xsl:accumulator.
public class Accumulator {

    private final StructuredQName name;

    public Accumulator(StructuredQName name) {
        this.name = name;
    }

    public StructuredQName getAccumulatorName() {
        return name;
    }
}
