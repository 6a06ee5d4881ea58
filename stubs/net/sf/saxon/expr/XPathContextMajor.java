// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.util.ArrayList;
import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.regex.RegexIterator;
import net.sf.saxon.trans.XPathException;

public class XPathContextMajor extends XPathContextMinor {

    public static class ThreadManager {
        /**
         * This stub returns at once without waiting, whereas the engine's thread manager waits for
         * the child threads it started.
         */
        public void waitForChildThreads() throws XPathException {}
    }

    public XPathContextMajor(Controller controller) { this.controller = controller; }
    public XPathContextMajor(Configuration config) { this.config = config; }
    public void setCurrentGroupIterator(GroupIterator iterator) { groupIterator = iterator; }
    public void setCurrentRegexIterator(RegexIterator iterator) { regexIterator = iterator; }
    public void setThreadManager(ThreadManager manager) { threadManager = manager; }

    public static XPathContextMajor newThreadContext(XPathContextMinor prev) {
        XPathContextMajor c = prev.copyTo(new XPathContextMajor(prev.controller));
        c.frame = new ArrayList<>(prev.frame);
        return c;
    }
}
