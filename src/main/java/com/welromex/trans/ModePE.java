/*
 * A named mode that adds nothing to SimpleMode.
 */
package com.welromex.trans;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.SimpleMode;

public class ModePE extends SimpleMode {

    public ModePE(StructuredQName modeName) {
        super(modeName);
    }
}
