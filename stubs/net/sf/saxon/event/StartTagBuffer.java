// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

public class StartTagBuffer extends ProxyReceiver {
    /**
     * This stub only passes each event on. Saxon's StartTagBuffer holds back a start tag's
     * attributes and namespaces until startContent, so that they can be looked up first.
     */
    public StartTagBuffer(Receiver next) { super(next); }
}
