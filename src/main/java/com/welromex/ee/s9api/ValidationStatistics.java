/*
 * Holds the element and type counts handed over by a validator and writes them out as a small XML
 * document. The validator is given recipient, which replaces both maps. report then streams the
 * current maps to a Destination through a Receiver.
 */
package com.welromex.ee.s9api;

import java.util.Map;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.ValidationStatisticsRecipient;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Untyped;

// Collects, through recipient, how often a validation saw each element name and used each type, and
// reports them as <validation-statistics><element name=".." count=".."/><type name=".." count=".."/>..
public class ValidationStatistics {

    private static final Location LOC = ExplicitLocation.UNKNOWN_LOCATION;
    /**
     * Empty until the recipient is called, so a report made earlier contains only the root
     * element.
     */
    private Map<StructuredQName, Integer> elements = Map.of();
    private Map<SchemaType, Integer> types = Map.of();
    /**
     * Package-private; each call replaces both maps rather than adding to them.
     */
    final ValidationStatisticsRecipient recipient = (e, t) -> {
        elements = e;
        types = t;
    };

    private static void item(Receiver out, String kind, StructuredQName name, int count) throws XPathException {
        out.startElement(new NoNamespaceName(kind), Untyped.getInstance(), LOC, 0);
        // Attributes must come before startContent; a type with no name is reported as #anonymous.
        out.attribute(new NoNamespaceName("name"), BuiltInAtomicType.UNTYPED_ATOMIC, name == null ? "#anonymous" : name.getDisplayName(), LOC, 0);
        out.attribute(new NoNamespaceName("count"), BuiltInAtomicType.UNTYPED_ATOMIC, String.valueOf(count), LOC, 0);
        out.startContent();
        out.endElement();
    }

    public void report(Processor processor, Destination destination) throws SaxonApiException {
        try {
            Receiver out = destination.getReceiver(processor.getUnderlyingConfiguration());
            // Events follow the Receiver order: open, startDocument, root start, startContent, one
            // child per entry, end events, close. Entries appear in each map's own iteration
            // order.
            out.open();
            out.startDocument(0);
            out.startElement(new NoNamespaceName("validation-statistics"), Untyped.getInstance(), LOC, 0);
            out.startContent();
            for (Map.Entry<StructuredQName, Integer> e : elements.entrySet()) {
                item(out, "element", e.getKey(), e.getValue());
            }
            for (Map.Entry<SchemaType, Integer> e : types.entrySet()) {
                item(out, "type", e.getKey().getStructuredQName(), e.getValue());
            }
            out.endElement();
            out.endDocument();
            out.close();
        } catch (XPathException e) {
            // Any XPathException raised by the receiver is rethrown as a SaxonApiException.
            throw new SaxonApiException(e);
        }
    }
}
