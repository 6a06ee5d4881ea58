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
    // a code from Type (ELEMENT, ATTRIBUTE, TEXT, ...)
    int getNodeKind();

    String getLocalPart();

    String getURI();

    NodeInfo getParent();

    // document order: negative if this node comes first, 0 if it is the same node
    int compareOrder(NodeInfo other);

    // the nodes on an AxisInfo axis, in axis order
    AxisIterator iterateAxis(int axis);

    void copy(Receiver out, int copyOptions, Location location) throws XPathException;

    // the typed value of an untyped node
    default Sequence atomize() throws XPathException {
        int k = getNodeKind();
        return k == Type.COMMENT || k == Type.PROCESSING_INSTRUCTION
                ? new StringValue(getStringValue()) : new UntypedAtomicValue(getStringValue());
    }
}
