// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.Collection;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.om.StructuredQName;

public interface GlobalVariableManager {
    Collection<StructuredQName> getGlobalVariableNames();

    GlobalVariable getGlobalVariable(StructuredQName name);

    void addGlobalVariable(GlobalVariable variable) throws XPathException;
}
