// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.util.List;
import net.sf.saxon.event.Builder;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;

public class CopyOf extends Expression {
    private final Operand select;
    private final boolean copyNamespaces;
    private final int validation;

    /**
     * The schemaType and rejectDuplicateAttributes arguments are dropped here, and validation only
     * takes part in equality; Saxon's CopyOf applies all three when it makes the copies.
     */
    public CopyOf(Expression select, boolean copyNamespaces, int validation, SchemaType schemaType, boolean rejectDuplicateAttributes) {
        this.select = new Operand(this, select, OperandRole.ABSORB);
        this.copyNamespaces = copyNamespaces;
        this.validation = validation;
    }

    private Expression getSelect() { return select.getChildExpression(); }
    public Iterable<Operand> operands() { return List.of(select); }
    public ItemType getItemType() { return getSelect().getItemType(); }
    protected int computeCardinality() { return getSelect().getCardinality(); }
    protected Object equalityKey() { return List.of(copyNamespaces, validation); }
    public Expression copy(RebindingMap rebindings) { return copied(new CopyOf(getSelect().copy(rebindings), copyNamespaces, validation, null, false)); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        return new ItemMappingIterator<>(getSelect().iterate(context), item -> {
            if (!(item instanceof NodeInfo)) {
                return item;
            }
            Builder b = new Builder(context.getConfiguration().makePipelineConfiguration());
            ((NodeInfo) item).copy(b, copyNamespaces ? 2 : 0, getLocation());
            return b.getCurrentRoot();
        });
    }

    public void process(XPathContext context) throws XPathException {
        SequenceIterator iter = getSelect().iterate(context);
        for (Item item; (item = iter.next()) != null; ) {
            context.getReceiver().append(item, getLocation(), copyNamespaces ? 2 : 0);
        }
    }
}
