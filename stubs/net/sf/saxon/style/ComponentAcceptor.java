// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.expr.Component;
import net.sf.saxon.trans.XPathException;

public interface ComponentAcceptor {
    void acceptComponent(Component component) throws XPathException;
}
