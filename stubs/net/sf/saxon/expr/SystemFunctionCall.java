// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class SystemFunctionCall extends FunctionCall {
    private final SystemFunction target;

    public SystemFunctionCall(SystemFunction target, Expression[] arguments) {
        super(arguments);
        this.target = target;
    }

    public boolean isCallOn(Class<?> function) { return function.isInstance(target); }
    public ItemType getItemType() { return target.getResultItemType(); }
    protected int computeCardinality() { return target.getCardinality(); }
    protected Object equalityKey() { return target.getFunctionName(); }
    public String getExpressionName() { return target.getFunctionName(); }
    public Expression copy(RebindingMap rebindings) { return copied(new SystemFunctionCall(target, copyArguments(rebindings))); }

    public SequenceIterator iterate(XPathContext context) throws XPathException { return target.call(context, evaluateArguments(context)).iterate(); }
}
