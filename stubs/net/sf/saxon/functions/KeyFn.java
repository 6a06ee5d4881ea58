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

public class KeyFn extends SystemFunction {
    private final KeyDefinitionSet keySet;

    public KeyFn(KeyDefinitionSet keySet) {
        super("key", new NodeTest(), StaticProperty.ALLOWS_ZERO_OR_MORE);
        this.keySet = keySet;
    }

    public static Expression internalKeyCall(KeyManager keyManager, KeyDefinitionSet keySet, String name,
            Expression value, Expression doc, RetainedStaticContext rsc) {
        return makeCall(new KeyFn(keySet), rsc, Literal.makeLiteral(new StringValue(name)), value, doc);
    }

    public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
        NodeInfo root = (NodeInfo) args[2].head();
        TreeSet<NodeInfo> found = new TreeSet<>(NodeInfo::compareOrder);
        for (KeyDefinition kd : root == null ? List.<KeyDefinition>of() : keySet.getKeyDefinitions()) {
            Set<Object> wanted = comparables(args[1].iterate(), kd, context);
            XPathContext c = context.newContext();
            c.setCurrentIterator(new ManualIterator(root, 1));
            SequenceIterator nodes = ((NodeSetPattern) kd.getMatch()).getSelectionExpression().iterate(c);
            for (Item n; (n = nodes.next()) != null; ) {
                c.setCurrentIterator(new ManualIterator(n, 1));
                if (!Collections.disjoint(wanted, comparables(kd.getUse().iterate(c), kd, context))) {
                    found.add((NodeInfo) n);
                }
            }
        }
        return new SequenceExtent(new ArrayList<>(found));
    }

    private static Set<Object> comparables(SequenceIterator values, KeyDefinition kd, XPathContext context) throws XPathException {
        Set<Object> set = new HashSet<>();
        for (Item v; (v = values.next()) != null; ) {
            set.add(((AtomicValue) v).getXPathComparable(false, kd.getCollation(), context.getImplicitTimezone()));
        }
        return set;
    }
}
