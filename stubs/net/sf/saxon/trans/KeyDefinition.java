// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.type.BuiltInAtomicType;

public record KeyDefinition(SymbolicName name, Pattern match, Expression use, String collationName, StringCollator collator) {
    public Pattern getMatch() { return match; }
    public Expression getUse() { return use; }
    public String getCollationName() { return collationName; }
    public StringCollator getCollation() { return collator; }
    public void setPackageData(PackageData p) { }
    public void setIndexedItemType(BuiltInAtomicType t) { }
    public void setConvertUntypedToOther(boolean b) { }
    public void setStrictComparison(boolean b) { }
    public void setStackFrameMap(SlotManager m) { }
}
