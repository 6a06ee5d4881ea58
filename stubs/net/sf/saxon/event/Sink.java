// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

// discards every event
public class Sink extends SequenceReceiver {
    public Sink(PipelineConfiguration pipe) { super(pipe); }
}
