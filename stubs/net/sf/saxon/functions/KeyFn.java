// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.*;
import net.sf.saxon.pattern.*;
import net.sf.saxon.trans.*;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.value.*;

// key(name, values, doc) for a key definition set known at compile time
public class KeyFn extends SystemFunction {
    private final KeyDefinitionSet keySet;

    public KeyFn(KeyDefinitionSet keySet) {
        super("key", new NodeTest(), StaticProperty.ALLOWS_ZERO_OR_MORE);
        this.keySet = keySet;
    }

    public static Expression internalKeyCall(KeyManager keyManager, KeyDefinitionSet keySet, String name,
                                             Expression value, Expression doc, RetainedStaticContext rsc) {
        Expression call = new SystemFunctionCall(new KeyFn(keySet), new Expression[]{Literal.makeLiteral(new StringValue(name)), value, doc});
        call.setRetainedStaticContext(rsc);
        return call;
    }

    // the nodes that the key's path selects from the root and whose use value has an item eq to a value sought
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
        NodeInfo root = (NodeInfo) args[2].head();
        TreeSet<NodeInfo> found = new TreeSet<>(NodeInfo::compareOrder);
        int tz = context.getImplicitTimezone();
        for (KeyDefinition kd : root == null ? new ArrayList<KeyDefinition>() : keySet.getKeyDefinitions()) {
            Set<Object> wanted = new HashSet<>();
            SequenceIterator vi = args[1].iterate();
            for (Item v; (v = vi.next()) != null; ) {
                wanted.add(((AtomicValue) v).getXPathComparable(false, kd.getCollation(), tz));
            }
            XPathContext c = context.newContext();
            c.setCurrentIterator(new ManualIterator(root, 1));
            SequenceIterator nodes = ((NodeSetPattern) kd.getMatch()).getSelectionExpression().iterate(c);
            for (Item n; (n = nodes.next()) != null; ) {
                c.setCurrentIterator(new ManualIterator(n, 1));
                SequenceIterator keys = kd.getUse().iterate(c);
                for (Item k; (k = keys.next()) != null; ) {
                    if (wanted.contains(((AtomicValue) k).getXPathComparable(false, kd.getCollation(), tz))) {
                        found.add((NodeInfo) n);
                        break;
                    }
                }
            }
        }
        return new SequenceExtent(new ArrayList<>(found));
    }
}
