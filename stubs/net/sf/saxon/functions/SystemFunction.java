// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.CopyOf;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.*;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceExtent;

public class SystemFunction implements Callable {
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

    public Sequence call(XPathContext context, Sequence[] args) throws XPathException { throw new UnsupportedOperationException(name + "()"); }

    public static Expression makeCall(String name, RetainedStaticContext rsc, Expression... args) {
        return makeCall(switch (name) {
            case "exists" -> new SystemFunction(name, BuiltInAtomicType.BOOLEAN, StaticProperty.EXACTLY_ONE) {
                public Sequence call(XPathContext c, Sequence[] a) throws XPathException { return BooleanValue.get(a[0].head() != null); }
            };
            case "snapshot" -> new SystemFunction(name, new NodeTest(), StaticProperty.ALLOWS_ZERO_OR_MORE) {
                // a copy of each node, without its ancestors
                public Sequence call(XPathContext c, Sequence[] a) throws XPathException {
                    Literal nodes = new Literal(SequenceExtent.makeSequenceExtent(a[0].iterate()));
                    return SequenceExtent.makeSequenceExtent(new CopyOf(nodes, true, 3, null, false).iterate(c));
                }
            };
            case "doc" -> new Doc();
            case "document" -> new DocumentFn();
            default -> throw new IllegalArgumentException("Unknown system function " + name);
        }, rsc, args);
    }

    static Expression makeCall(SystemFunction f, RetainedStaticContext rsc, Expression... args) {
        Expression call = new SystemFunctionCall(f, args);
        call.setRetainedStaticContext(rsc);
        return call;
    }
}
