// Stand-in for the host engine: only what this project calls.
package net.sf.saxon;

import java.util.HashMap;
import java.util.Map;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Sender;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.Bindery;
import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.IAccumulatorManager;
import net.sf.saxon.trans.XPathException;

public class Controller {
    private final Configuration config;
    private final Executable executable;
    private final Map<PackageData, Bindery> binderies = new HashMap<>();
    private final Map<String, NodeInfo> documents = new HashMap<>();
    private IAccumulatorManager accumulatorManager;

    public Controller(Configuration config) { this(config, new Executable(config)); }

    public Controller(Configuration config, Executable executable) {
        this.config = config;
        this.executable = executable;
    }

    public Configuration getConfiguration() { return config; }
    public Executable getExecutable() { return executable; }

    public PipelineConfiguration makePipelineConfiguration() {
        PipelineConfiguration pipe = config.makePipelineConfiguration();
        pipe.setController(this);
        return pipe;
    }

    public Builder makeBuilder() { return new Builder(makePipelineConfiguration()); }

    public XPathContextMajor newXPathContext() {
        XPathContextMajor c = new XPathContextMajor(this);
        c.setThreadManager(config.makeThreadManager());
        return c;
    }

    // a transformation ends: wait for the tasks it started on other threads
    public void endTransformation(XPathContext context) throws XPathException {
        if (context.getThreadManager() != null) {
            context.getThreadManager().waitForChildThreads();
        }
    }

    public synchronized IAccumulatorManager getAccumulatorManager() {
        return accumulatorManager == null ? accumulatorManager = config.makeAccumulatorManager() : accumulatorManager;
    }

    // doc() and document(): each URI is parsed once per transformation
    public synchronized NodeInfo getDocument(String uri) throws XPathException {
        NodeInfo doc = documents.get(uri);
        if (doc == null) {
            Builder b = makeBuilder();
            try {
                Sender.send(new StreamSource(uri), b, new ParseOptions());
            } catch (XPathException e) {
                throw new XPathException("Cannot read " + uri + ": " + e.getMessage(), "FODC0002");
            }
            documents.put(uri, doc = b.getCurrentRoot());
        }
        return doc;
    }

    public synchronized Bindery getBindery(PackageData pack) { return binderies.computeIfAbsent(pack, p -> new Bindery()); }
}
