// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.regex.RegexIterator;

public interface XPathContext {
    Controller getController();

    Configuration getConfiguration();

    SequenceReceiver getReceiver();


    XPathContextMajor.ThreadManager getThreadManager();

    FocusIterator getCurrentIterator();

    void setCurrentIterator(FocusIterator iterator);

    Item getContextItem();

    GroupIterator getCurrentGroupIterator();

    RegexIterator getCurrentRegexIterator();

    XPathContext newContext();

    XPathContextMajor newCleanContext();

    void setLocalVariable(int slot, Sequence value);

    Sequence evaluateLocalVariable(int slot);

    int getImplicitTimezone();
}
