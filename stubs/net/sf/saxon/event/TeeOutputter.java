// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.trans.XPathException;

public class TeeOutputter extends ProxyReceiver {
    private final Receiver two;

    public TeeOutputter(Receiver one, Receiver two) {
        super(one);
        this.two = two;
    }

    protected void forward(Event e) throws XPathException {
        super.forward(e);
        e.send(two);
    }

    public void setPipelineConfiguration(PipelineConfiguration pipe) {
        super.setPipelineConfiguration(pipe);
        two.setPipelineConfiguration(pipe);
    }

    public void setSystemId(String systemId) {
        super.setSystemId(systemId);
        two.setSystemId(systemId);
    }

    public boolean usesTypeAnnotations() { return super.usesTypeAnnotations() || two.usesTypeAnnotations(); }
}
