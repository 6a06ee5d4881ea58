/*
 * Adds a snapshot function to Saxon's standard function table; it takes any number of nodes and
 * returns copies of them.
 */
package com.welromex.ee.config;

import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.CopyOf;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

public final class StandardFunctionsEE {

    private StandardFunctionsEE() {
    }

    // Registers the edition's functions in the standard function table; repeated calls are harmless.
    public static void init() {
        SystemFunction.register(new Snapshot());
    }

    // snapshot(): a copy of each node, without its ancestors
    public static class Snapshot extends SystemFunction {
        Snapshot() {
            super("snapshot", new NodeTest(), StaticProperty.ALLOWS_ZERO_OR_MORE);
        }

        public Sequence call(XPathContext c, Sequence[] a) throws XPathException {
            // The argument is read in full and wrapped as a literal for CopyOf to copy. The copies
            // are also gathered into a sequence before returning, so nothing is evaluated lazily
            // after the call.
            Literal nodes = new Literal(SequenceExtent.makeSequenceExtent(a[0].iterate()));
            return SequenceExtent.makeSequenceExtent(new CopyOf(nodes, true, 3, null, false).iterate(c));
        }
    }
}
