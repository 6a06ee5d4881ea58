// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.parser.Token;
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
        List<Item> wanted = new ArrayList<>();
        SequenceIterator w = args[1].iterate();
        for (Item v; (v = w.next()) != null; wanted.add(v));
        TreeSet<NodeInfo> found = new TreeSet<>(NodeInfo::compareOrder);
        // Every call scans the tree again for each key definition, where Saxon builds an index
        // once per document and key and looks the values up in it; an empty third argument gives
        // an empty result here, where Saxon raises a type error.
        for (KeyDefinition kd : root == null ? List.<KeyDefinition>of() : keySet.getKeyDefinitions()) {
            XPathContext c = context.newContext();
            c.setCurrentIterator(new ManualIterator(root, 1));
            SequenceIterator nodes = ((NodeSetPattern) kd.getMatch()).getSelectionExpression().iterate(c);
            for (Item n; (n = nodes.next()) != null; ) {
                c.setCurrentIterator(new ManualIterator(n, 1));
                if (matches(kd.getUse().iterate(c), wanted, kd, context)) {
                    found.add((NodeInfo) n);
                }
            }
        }
        return new SequenceExtent(new ArrayList<>(found));
    }

    // a general comparison where the key converts untyped values, else a value comparison
    private static boolean matches(SequenceIterator uses, List<Item> wanted, KeyDefinition kd, XPathContext context) throws XPathException {
        GeneralAtomicComparer c = new GeneralAtomicComparer(kd.getCollation(), context.getImplicitTimezone());
        for (Item u; (u = uses.next()) != null; ) {
            for (Item v : wanted) {
                if (kd.isConvertUntypedToOther()
                        ? c.compareGeneral((AtomicValue) u, Token.EQUALS, (AtomicValue) v, context.getConfiguration().getConversionRules())
                        : c.compare((AtomicValue) u, Token.FEQ, (AtomicValue) v)) {
                    return true;
                }
            }
        }
        return false;
    }
}
