// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.*;
import net.sf.saxon.value.BooleanValue;

// A built-in function: name, result type and cardinality; call() gives its value.
public abstract class SystemFunction implements Callable {
    private final String name;
    private final ItemType resultType;
    private final int cardinality;

    protected SystemFunction(String name, ItemType resultType, int cardinality) {
        this.name = name;
        this.resultType = resultType;
        this.cardinality = cardinality;
    }

    public String getFunctionName() { return name; }

    public ItemType getResultItemType() { return resultType; }

    public int getCardinality() { return cardinality; }

    public static SystemFunction makeFunction(String name) {
        switch (name) {
            case "exists":
                return new SystemFunction(name, BuiltInAtomicType.BOOLEAN, StaticProperty.EXACTLY_ONE) {
                    public Sequence call(XPathContext c, Sequence[] args) throws XPathException {
                        return BooleanValue.get(args[0].head() != null);
                    }
                };
            case "snapshot":
                return new SystemFunction(name, new NodeTest(), StaticProperty.ALLOWS_ZERO_OR_MORE) {
                    public Sequence call(XPathContext c, Sequence[] args) {
                        throw new UnsupportedOperationException("snapshot()");
                    }
                };
            case "doc":
                return new Doc();
            case "document":
                return new DocumentFn();
            default:
                throw new IllegalArgumentException("Unknown system function " + name);
        }
    }

    public static Expression makeCall(String name, RetainedStaticContext rsc, Expression... args) {
        Expression call = new SystemFunctionCall(makeFunction(name), args);
        call.setRetainedStaticContext(rsc);
        return call;
    }
}
