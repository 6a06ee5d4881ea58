// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.trans.KeyManager;

public interface StaticContext {
    String getDefaultCollationName();

    KeyManager getKeyManager();

    RetainedStaticContext makeRetainedStaticContext();
}
