/*
 * Turns receiver events into node callbacks for the registered watches. Each node is offered to
 * every watch once it is ready. The receivers they return are pushed as one list onto opened and
 * joined to active. Every later event goes to all active receivers until the node ends, when its
 * list is popped, removed and closed. Start-tag events are held so that an element is offered with
 * its namespaces and attributes. Character events are held so that adjacent text forms one node.
 */
package com.welromex.ee.stream.watch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sink;
import net.sf.saxon.event.StartTagBuffer;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.simple.SimpleNode;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

// receives the streamed events and dispatches them to the watches
public class WatchManager extends Sink {

    private interface Event {
        void send(Receiver r) throws XPathException;
    }

    private XPathContext context;
    private Map<Accumulator, AccumulatorWatch> accumulatorWatches;
    private StartTagBuffer startTagBuffer;
    private final List<Watch> watches = new ArrayList<>();
    // the receivers of the open nodes' watches: each gets every event until its node ends
    private final List<Receiver> active = new ArrayList<>();
    /**
     * Each entry lists the receivers claimed for one open node, innermost on top. endNode pops
     * exactly the list pushed by the matching startNode.
     */
    private final ArrayDeque<List<Receiver>> opened = new ArrayDeque<>();
    private final List<Event> startTag = new ArrayList<>();
    /**
     * The element whose start tag is being read. namespace and attribute attach to it, so they
     * must follow startElement.
     */
    private SimpleNode element;
    private final StringBuilder text = new StringBuilder();

    public WatchManager(PipelineConfiguration pipe) {
        super(pipe);
    }

    public void setXPathContext(XPathContext context) {
        this.context = context;
    }

    public XPathContext getXPathContext() {
        return context;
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

    public void removeWatch(Watch watch) {
        watches.remove(watch);
    }

    // the number of open nodes, the document node counting as one
    public int getDepth() {
        return opened.size();
    }

    public void startDocument(int properties) throws XPathException {
        startNode(new SimpleNode(Type.DOCUMENT, null, null, null), r -> r.startDocument(properties));
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        flush();
        element = new SimpleNode(Type.ELEMENT, name, null, null);
        element.setSchemaType(type);
        startTag.add(r -> r.startElement(name, type, loc, props));
    }

    public void namespace(NamespaceBinding ns, int props) {
        element.addNamespace(ns);
        startTag.add(r -> r.namespace(ns, props));
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {
        new SimpleNode(Type.ATTRIBUTE, name, value.toString(), element).setSchemaType(type);
        startTag.add(r -> r.attribute(name, type, value, loc, props));
    }

    // the start tag is held until the watches have seen the element
    public void startContent() throws XPathException {
        // startTag is cleared before startNode runs, so the replaying lambda needs its own copy.
        // The next element's start tag then begins from an empty buffer.
        List<Event> tag = new ArrayList<>(startTag);
        startTag.clear();
        // Receivers that claim the element, and those already active for its ancestors, all get
        // the replayed start tag and then startContent.
        startNode(element, r -> {
            for (Event e : tag) {
                e.send(r);
            }
            r.startContent();
        });
    }

    public void endElement() throws XPathException {
        flush();
        endNode(Receiver::endElement);
    }

    public void endDocument() throws XPathException {
        flush();
        endNode(Receiver::endDocument);
    }

    /**
     * Text is not forwarded here. It reaches receivers only when flush runs at the next start or
     * end of an element, comment, processing instruction or document.
     */
    public void characters(CharSequence chars, Location loc, int props) {
        text.append(chars);
    }

    public void comment(CharSequence chars, Location loc, int props) throws XPathException {
        flush();
        leaf(new SimpleNode(Type.COMMENT, null, chars.toString(), null), r -> r.comment(chars, loc, props));
    }

    public void processingInstruction(String target, CharSequence data, Location loc, int props) throws XPathException {
        flush();
        leaf(new SimpleNode(Type.PROCESSING_INSTRUCTION, new NoNamespaceName(target), data.toString(), null),
                r -> r.processingInstruction(target, data, loc, props));
    }

    // adjacent character events make one text node
    private void flush() throws XPathException {
        if (text.length() > 0) {
            String s = text.toString();
            text.setLength(0);
            leaf(new SimpleNode(Type.TEXT, null, s, null), r -> r.characters(s, ExplicitLocation.UNKNOWN_LOCATION, 0));
        }
    }

    private void leaf(NodeInfo node, Event e) throws XPathException {
        startNode(node, e);
        // A leaf has no end event of its own, so its receivers are closed straight after its start
        // event.
        endNode(null);
    }

    private void startNode(NodeInfo node, Event e) throws XPathException {
        List<Receiver> mine = new ArrayList<>();
        // Iterating a copy lets a watch's open call add or remove watches without disturbing this
        // loop. A watch added here sees only later nodes.
        for (Watch w : new ArrayList<>(watches)) {
            Receiver r = w.open(node);
            if (r != null) {
                mine.add(r);
            }
        }
        opened.push(mine);
        // New receivers join active before the event is sent, so they get their node's own start
        // event along with the ancestors' receivers.
        active.addAll(mine);
        for (Receiver r : active) {
            e.send(r);
        }
    }

    private void endNode(Event e) throws XPathException {
        if (e != null) {
            // The end event still reaches this node's own receivers before they are removed from
            // active and closed.
            for (Receiver r : active) {
                e.send(r);
            }
        }
        List<Receiver> mine = opened.pop();
        active.removeAll(mine);
        for (Receiver r : mine) {
            r.close();
        }
    }
}
