// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.SequenceType;

public abstract class VariableReference extends Expression {
    protected Binding binding;
    protected SequenceType staticType;
    protected int staticProperties;

    protected VariableReference(Binding binding) { this.binding = binding; }

    public Binding getBinding() { return binding; }
    public void setBinding(Binding binding) { this.binding = binding; }
    private SequenceType type() { return staticType != null ? staticType : binding.getRequiredType(); }
    public ItemType getItemType() { return type() == null ? AnyItemType.getInstance() : type().getPrimaryType(); }
    protected int computeCardinality() { return type() == null ? StaticProperty.ALLOWS_ZERO_OR_MORE : type().getCardinality(); }
    protected int computeSpecialProperties() { return StaticProperty.NON_CREATIVE | staticProperties; }
    public Sequence evaluateVariable(XPathContext context) throws XPathException { return binding.evaluateVariable(context); }
    public Item evaluateItem(XPathContext context) throws XPathException { return evaluateVariable(context).head(); }
    public SequenceIterator iterate(XPathContext context) throws XPathException { return evaluateVariable(context).iterate(); }
    public boolean equals(Object other) { return other != null && other.getClass() == getClass() && ((VariableReference) other).binding == binding; }
    public int hashCode() { return System.identityHashCode(binding); }

    /**
     * The constant value is ignored here; Saxon's VariableReference keeps it.
     */
    public void setStaticType(SequenceType type, GroundedValue constantValue, int properties) {
        staticType = type;
        staticProperties = properties;
    }
}
