// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.s9api;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.Receiver;

public class XdmDestination implements Destination {
    private Builder builder;

    public Receiver getReceiver(Configuration config) { return builder = new Builder(config.makePipelineConfiguration()); }

    public XdmNode getXdmNode() {
        return builder == null || builder.getCurrentRoot() == null ? null : new XdmNode(builder.getCurrentRoot());
    }

    public void close() { }
}
