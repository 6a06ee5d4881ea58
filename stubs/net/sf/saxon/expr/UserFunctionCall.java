// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.ItemType;

public class UserFunctionCall extends FunctionCall {
    private final UserFunction function;

    public UserFunctionCall(UserFunction function, Expression[] arguments) {
        super(arguments);
        this.function = function;
    }

    public UserFunction getFunction() { return function; }
    public ItemType getItemType() { return function.getBody().getItemType(); }
    protected int computeCardinality() { return function.getBody().getCardinality(); }
    public int getIntrinsicDependencies() { return StaticProperty.DEPENDS_ON_USER_FUNCTIONS; }
    protected Object equalityKey() { return function; }
    public Expression copy(RebindingMap rebindings) { return copied(new UserFunctionCall(function, copyArguments(rebindings))); }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        Sequence[] args = evaluateArguments(context);
        XPathContext c = context.newCleanContext();
        for (int i = 0; i < args.length; i++) {
            c.setLocalVariable(function.getParameterDefinitions()[i].getLocalSlotNumber(), args[i]);
        }
        return function.getBody().iterate(c);
    }
}
