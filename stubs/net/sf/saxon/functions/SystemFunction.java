// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.*;
import net.sf.saxon.value.BooleanValue;

public class SystemFunction implements Callable {
    private static final Map<String, SystemFunction> TABLE = new HashMap<>();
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

    // the edition registers its own functions (StandardFunctionsEE.init)
    public static void register(SystemFunction f) { TABLE.put(f.name, f); }

    /**
     * Unknown names throw IllegalArgumentException here, and the argument count is never checked;
     * Saxon's makeCall returns null for an unknown name or arity.
     */
    public static Expression makeCall(String name, RetainedStaticContext rsc, Expression... args) {
        return makeCall(TABLE.containsKey(name) ? TABLE.get(name) : switch (name) {
            case "exists" -> new SystemFunction(name, BuiltInAtomicType.BOOLEAN, StaticProperty.EXACTLY_ONE) {
                public Sequence call(XPathContext c, Sequence[] a) throws XPathException { return BooleanValue.get(a[0].head() != null); }
            };
            case "doc" -> new Doc(rsc);
            case "document" -> new DocumentFn(rsc);
            default -> throw new IllegalArgumentException("Unknown system function " + name);
        }, rsc, args);
    }

    static Expression makeCall(SystemFunction f, RetainedStaticContext rsc, Expression... args) {
        Expression call = new SystemFunctionCall(f, args);
        call.setRetainedStaticContext(rsc);
        return call;
    }
}
