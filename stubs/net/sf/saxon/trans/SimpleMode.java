// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.om.StructuredQName;

public class SimpleMode extends Mode {
    public SimpleMode(StructuredQName modeName) { super(modeName); }
}
