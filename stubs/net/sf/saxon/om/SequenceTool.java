// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import net.sf.saxon.trans.XPathException;

public class SequenceTool {
    public static Item itemAt(Sequence value, int index) throws XPathException {
        SequenceIterator it = value.iterate();
        Item item;
        while ((item = it.next()) != null && index-- > 0) {
        }
        it.close();
        return item;
    }
}
