// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.Collections;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;

// converts each atomic item of the base to the required type
public class AtomicSequenceConverter extends Expression {
    private final Operand base;
    private final AtomicType requiredType;
    private ConversionRules rules;

    public AtomicSequenceConverter(Expression base, AtomicType requiredType) {
        this.base = new Operand(this, base, OperandRole.ABSORB);
        this.requiredType = requiredType;
    }

    public void allocateConverter(Configuration config, boolean allowNull) { rules = config.getConversionRules(); }

    public Iterable<Operand> operands() { return Collections.singletonList(base); }

    public ItemType getItemType() { return requiredType; }

    protected int computeCardinality() { return base.getChildExpression().getCardinality(); }

    protected Object equalityKey() { return requiredType; }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        ConversionRules r = rules != null ? rules : context.getConfiguration().getConversionRules();
        return new ItemMappingIterator<Item, Item>(base.getChildExpression().iterate(context), item -> {
            Object v = Converter.convert((AtomicValue) item, requiredType, r);
            if (v instanceof ValidationFailure) {
                throw error(((ValidationFailure) v).getMessage(), "FORG0001");
            }
            return (Item) v;
        });
    }

    public Expression copy(RebindingMap rebindings) {
        AtomicSequenceConverter a = copied(new AtomicSequenceConverter(base.getChildExpression().copy(rebindings), requiredType));
        a.rules = rules;
        return a;
    }
}
