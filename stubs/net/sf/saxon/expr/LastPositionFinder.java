// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.trans.XPathException;

public interface LastPositionFinder {
    int getLength() throws XPathException;
}
