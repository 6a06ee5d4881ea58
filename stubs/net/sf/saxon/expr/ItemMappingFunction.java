// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.om.Item;
import net.sf.saxon.trans.XPathException;

public interface ItemMappingFunction<F extends Item, T extends Item> {
    T mapItem(F item) throws XPathException;
}
