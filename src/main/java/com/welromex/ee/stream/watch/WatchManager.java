package com.welromex.ee.stream.watch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Sink;
import net.sf.saxon.event.StartTagBuffer;
import net.sf.saxon.expr.XPathContext;

// receives the streamed events and dispatches them to the watches
public class WatchManager extends Sink {

    private XPathContext context;
    private Map<Accumulator, AccumulatorWatch> accumulatorWatches;
    private StartTagBuffer startTagBuffer;
    private final List<Watch> watches = new ArrayList<>();

    public WatchManager(PipelineConfiguration pipe) {
        super(pipe);
    }

    public void setXPathContext(XPathContext context) {
        this.context = context;
    }

    public void setAccumulatorWatchMap(Map<Accumulator, AccumulatorWatch> map) {
        accumulatorWatches = map;
    }

    public void setStartTagBuffer(StartTagBuffer buffer) {
        startTagBuffer = buffer;
    }

    public void addWatch(Watch watch) {
        watches.add(watch);
    }

    public void startDocument(int properties) {
        throw new UnsupportedOperationException("WatchManager.startDocument");
    }
}
