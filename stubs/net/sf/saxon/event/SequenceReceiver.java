// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;

public abstract class SequenceReceiver implements Receiver {
    protected PipelineConfiguration pipelineConfiguration;
    protected String systemId;

    public SequenceReceiver(PipelineConfiguration pipe) { pipelineConfiguration = pipe; }
    public void setPipelineConfiguration(PipelineConfiguration pipe) { pipelineConfiguration = pipe; }
    public PipelineConfiguration getPipelineConfiguration() { return pipelineConfiguration; }
    public void setSystemId(String systemId) { this.systemId = systemId; }
    public String getSystemId() { return systemId; }
    public boolean usesTypeAnnotations() { return false; }

    public void append(Item item, Location loc, int copyNamespaces) throws XPathException {
        if (item instanceof NodeInfo) {
            ((NodeInfo) item).copy(this, copyNamespaces, loc);
        } else {
            characters(item.getStringValue(), loc, 0);
        }
    }
}
