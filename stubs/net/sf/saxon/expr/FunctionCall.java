// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

public abstract class FunctionCall extends Expression {
    private final List<Operand> args = new ArrayList<>();

    protected FunctionCall(Expression[] arguments) {
        for (Expression a : arguments) {
            args.add(new Operand(this, a, OperandRole.NAVIGATE));
        }
    }

    public Iterable<Operand> operands() { return args; }
    public Expression getArg(int n) { return args.get(n).getChildExpression(); }

    protected Expression[] copyArguments(RebindingMap rebindings) {
        Expression[] a = new Expression[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = getArg(i).copy(rebindings);
        }
        return a;
    }

    protected Sequence[] evaluateArguments(XPathContext context) throws XPathException {
        Sequence[] a = new Sequence[args.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = SequenceExtent.makeSequenceExtent(getArg(i).iterate(context));
        }
        return a;
    }
}
