// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;

public class QuantifiedExpression extends Assignation {
    private final boolean every;

    public QuantifiedExpression(boolean every) {
        super(OperandRole.INSPECT);
        this.every = every;
    }

    public ItemType getItemType() { return BuiltInAtomicType.BOOLEAN; }
    protected int computeCardinality() { return StaticProperty.EXACTLY_ONE; }
    protected Object equalityKey() { return every; }
    public boolean isEvery() { return every; }
    public boolean effectiveBooleanValue(XPathContext context) { throw new UnsupportedOperationException("some/every"); }
    public Expression copy(RebindingMap rebindings) { return copyTo(new QuantifiedExpression(every), rebindings); }
}
