// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

public class PathMaintainer extends ProxyReceiver {
    /**
     * Only passes events on; Saxon's version also tracks the path.
     */
    public PathMaintainer(Receiver next) { super(next); }
}
