// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.Receiver;

// builds a tree from the events it receives
public class XdmDestination implements Destination {
    private Builder builder;

    public Receiver getReceiver(Configuration config) {
        builder = new Builder(config.makePipelineConfiguration());
        return builder;
    }

    public XdmNode getXdmNode() {
        return builder == null || builder.getCurrentRoot() == null ? null : new XdmNode(builder.getCurrentRoot());
    }

    public void close() { }
}
