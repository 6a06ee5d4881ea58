/*
 * Inherits all behaviour from ModeEE and passes the name and compiler information straight
 * through.
 */
package com.welromex.ee.trans;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.CompilerInfo;

// The mode used when the compiler's pattern optimization is switched on.
public class ModeExperimental extends ModeEE {

    public ModeExperimental(StructuredQName modeName, CompilerInfo compilerInfo) {
        super(modeName, compilerInfo);
    }
}
