// Stand-in for the host engine: only what this project calls.
package net.sf.saxon;

import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.style.StylesheetPackage;

public class PreparedStylesheet extends Executable {
    public PreparedStylesheet(Configuration config) { super(config); }
    public StylesheetPackage getTopLevelPackage() { return (StylesheetPackage) super.getTopLevelPackage(); }
}
