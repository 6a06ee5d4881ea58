/*
 * Acts as a StartTagBuffer that keeps a startElement event back, records the element's attributes
 * by namespace URI and local name, and keeps a stack of the namespace bindings in scope. Stages
 * such as XSIAttributeHandler read attributes through getAttribute and resolve prefixes through
 * getURIForPrefix. The pending list and the attribute map hold only the current start tag; the
 * namespace deque spans all open elements and is trimmed at each endElement.
 */
package com.welromex.ee.validate;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.StartTagBuffer;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// Holds a start tag back until startContent, so later stages can read its attributes.
public class StartTagBufferEE extends StartTagBuffer implements NamespaceResolver {
    private final List<Event> pending = new ArrayList<>();
    private final Map<String, String> attributes = new HashMap<>();
    private final Deque<NamespaceBinding> namespaces = new ArrayDeque<>();
    private final Deque<Integer> counts = new ArrayDeque<>();

    public StartTagBufferEE(Receiver next) {
        super(next);
    }

    /**
     * While a start tag is pending, every event routed through forward is appended after it in
     * arrival order; otherwise events go straight on.
     */
    protected void forward(Event e) throws XPathException {
        if (!pending.isEmpty()) {
            pending.add(e);
        } else {
            super.forward(e);
        }
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        attributes.clear();
        // Records how many bindings were in scope before this element, so endElement can drop
        // exactly the ones this element declared.
        counts.push(namespaces.size());
        // The lambda captures the arguments so the event can be replayed in startContent.
        pending.add(r -> r.startElement(name, type, loc, props));
    }

    public void namespace(NamespaceBinding ns, int props) throws XPathException {
        namespaces.push(ns);
        super.namespace(ns, props);
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        // The key is the URI, a space and the local name; because the map is cleared at each start
        // tag, only the current element's attributes can be found.
        attributes.put(name.getURI() + " " + name.getLocalPart(), value.toString());
        super.attribute(name, type, value, loc, props);
    }

    public void startContent() throws XPathException {
        // Copies and clears pending first; otherwise forward would still see a non-empty list and
        // append the replayed events back onto it instead of sending them on.
        List<Event> events = List.copyOf(pending);
        pending.clear();
        for (Event e : events) {
            super.forward(e);
        }
        super.startContent();
    }

    public void endElement() throws XPathException {
        super.endElement();
        int n = counts.pop();
        // Pops the bindings pushed since the matching startElement, which restores the parent's
        // scope.
        while (namespaces.size() > n) {
            namespaces.pop();
        }
    }

    public String getAttribute(String uri, String local) {
        return attributes.get(uri + " " + local);
    }

    public String getURIForPrefix(String prefix, boolean useDefault) {
        // An ArrayDeque used as a stack iterates from the most recently pushed binding, so an
        // inner declaration of a prefix hides an outer one.
        for (NamespaceBinding ns : namespaces) {
            if (ns.getPrefix().equals(prefix)) {
                return ns.uri();
            }
        }
        // An unbound empty prefix maps to no namespace, the empty string; any other unbound prefix
        // gives null, and useDefault plays no part in the result.
        return prefix.isEmpty() ? "" : null;
    }
}
