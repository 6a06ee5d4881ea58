// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.regex.RegexIterator;

public class XPathContextMinor implements XPathContext {
    protected Controller controller;
    protected Configuration config;
    protected SequenceReceiver receiver;
    protected XPathContextMajor.ThreadManager threadManager;
    protected FocusIterator currentIterator;
    protected GroupIterator groupIterator;
    protected RegexIterator regexIterator;
    protected ArrayList<Sequence> frame = new ArrayList<>();

    protected <C extends XPathContextMinor> C copyTo(C c) {
        c.controller = controller;
        c.config = config;
        c.receiver = receiver;
        c.threadManager = threadManager;
        c.currentIterator = currentIterator;
        c.groupIterator = groupIterator;
        c.regexIterator = regexIterator;
        c.frame = frame;
        return c;
    }

    public Controller getController() { return controller; }
    public Configuration getConfiguration() { return config != null ? config : controller.getConfiguration(); }
    public SequenceReceiver getReceiver() { return receiver; }
    public void setReceiver(SequenceReceiver receiver) { this.receiver = receiver; }
    public XPathContextMajor.ThreadManager getThreadManager() { return threadManager; }
    public FocusIterator getCurrentIterator() { return currentIterator; }
    public void setCurrentIterator(FocusIterator iterator) { currentIterator = iterator; }
    public Item getContextItem() { return currentIterator == null ? null : currentIterator.current(); }
    public GroupIterator getCurrentGroupIterator() { return groupIterator; }
    public RegexIterator getCurrentRegexIterator() { return regexIterator; }
    public XPathContext newContext() { return copyTo(new XPathContextMinor()); }
    public Sequence evaluateLocalVariable(int slot) { return frame.get(slot); }
    /**
     * This stub reads the system time zone afresh on every call, so the value can change during
     * one run; Saxon takes it from the controller's current date-time, which stays fixed for the
     * whole transformation.
     */
    public int getImplicitTimezone() { return ZoneId.systemDefault().getRules().getOffset(Instant.now()).getTotalSeconds() / 60; }

    public XPathContextMajor newCleanContext() {
        XPathContextMajor c = copyTo(new XPathContextMajor(controller));
        c.currentIterator = null;
        c.frame = new ArrayList<>();
        return c;
    }

    public void setLocalVariable(int slot, Sequence value) {
        while (frame.size() <= slot) {
            frame.add(null);
        }
        frame.set(slot, value);
    }
}
