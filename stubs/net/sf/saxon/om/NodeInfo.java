// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.AxisIterator;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

public interface NodeInfo extends Item {
    int getNodeKind();
    String getLocalPart();
    String getURI();
    NodeInfo getParent();
    int compareOrder(NodeInfo other);
    AxisIterator iterateAxis(int axis);
    void copy(Receiver out, int copyOptions, Location location) throws XPathException;

    /**
     * Type annotations are ignored here, while Saxon uses them to atomize annotated nodes to typed
     * values.
     */
    default Sequence atomize() throws XPathException {
        int k = getNodeKind();
        return k == Type.COMMENT || k == Type.PROCESSING_INSTRUCTION ? new StringValue(getStringValue()) : new UntypedAtomicValue(getStringValue());
    }
}
