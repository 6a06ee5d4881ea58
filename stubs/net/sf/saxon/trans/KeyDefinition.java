// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.type.BuiltInAtomicType;

public class KeyDefinition {
    private final Pattern match;
    private final Expression use;
    private final String collationName;
    private final StringCollator collator;
    private boolean convertUntypedToOther;

    public KeyDefinition(SymbolicName name, Pattern match, Expression use, String collationName, StringCollator collator) {
        this.match = match;
        this.use = use;
        this.collationName = collationName;
        this.collator = collator;
    }

    public Pattern getMatch() { return match; }
    public Expression getUse() { return use; }
    public String getCollationName() { return collationName; }
    public StringCollator getCollation() { return collator; }
    /**
     * setPackageData, setIndexedItemType, setStrictComparison and setStackFrameMap all ignore
     * their argument here. Saxon's KeyDefinition keeps each of these values.
     */
    public void setPackageData(PackageData p) { }
    public void setIndexedItemType(BuiltInAtomicType t) { }
    public boolean isConvertUntypedToOther() { return convertUntypedToOther; }
    public void setConvertUntypedToOther(boolean b) { convertUntypedToOther = b; }
    public void setStrictComparison(boolean b) { }
    public void setStackFrameMap(SlotManager m) { }
}
