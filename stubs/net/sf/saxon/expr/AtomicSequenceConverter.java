// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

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

public class AtomicSequenceConverter extends UnaryExpression {
    private final AtomicType requiredType;
    private ConversionRules rules;

    public AtomicSequenceConverter(Expression base, AtomicType requiredType) {
        super(base, OperandRole.ABSORB);
        this.requiredType = requiredType;
    }

    /**
     * In this stub allowNull is ignored and no Converter is chosen ahead of time. Only the
     * conversion rules are kept, and each item is converted separately in iterate. Saxon's version
     * picks a Converter here for the static input type.
     */
    public void allocateConverter(Configuration config, boolean allowNull) { rules = config.getConversionRules(); }
    public ItemType getItemType() { return requiredType; }
    protected Object equalityKey() { return requiredType; }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        ConversionRules r = rules != null ? rules : context.getConfiguration().getConversionRules();
        return new ItemMappingIterator<>(getBaseExpression().iterate(context), item -> {
            Object v = Converter.convert((AtomicValue) item, requiredType, r);
            if (v instanceof ValidationFailure f) {
                throw error(f.getMessage(), "FORG0001");
            }
            return (Item) v;
        });
    }

    public Expression copy(RebindingMap rebindings) {
        AtomicSequenceConverter a = copied(new AtomicSequenceConverter(getBaseExpression().copy(rebindings), requiredType));
        a.rules = rules;
        return a;
    }
}
