package com.welromex.ee.s9api;

import java.util.Map;
import net.sf.saxon.event.Receiver;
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

// Collects, through recipient, how many nodes a validation checked against each type, and
// reports them as <validation-statistics><type name=".." count=".."/>...</validation-statistics>.
public class ValidationStatistics {

    private Map<SchemaType, Integer> counts = Map.of();
    final ValidationStatisticsRecipient recipient = s -> counts = s;

    public void report(Processor processor, Destination destination) throws SaxonApiException {
        Location loc = net.sf.saxon.expr.parser.ExplicitLocation.UNKNOWN_LOCATION;
        try {
            Receiver out = destination.getReceiver(processor.getUnderlyingConfiguration());
            out.open();
            out.startDocument(0);
            out.startElement(new NoNamespaceName("validation-statistics"), Untyped.getInstance(), loc, 0);
            out.startContent();
            for (Map.Entry<SchemaType, Integer> e : counts.entrySet()) {
                StructuredQName name = e.getKey().getStructuredQName();
                out.startElement(new NoNamespaceName("type"), Untyped.getInstance(), loc, 0);
                out.attribute(new NoNamespaceName("name"), BuiltInAtomicType.UNTYPED_ATOMIC, name == null ? "#anonymous" : name.getEQName(), loc, 0);
                out.attribute(new NoNamespaceName("count"), BuiltInAtomicType.UNTYPED_ATOMIC, e.getValue().toString(), loc, 0);
                out.startContent();
                out.endElement();
            }
            out.endElement();
            out.endDocument();
            out.close();
        } catch (XPathException e) {
            throw new SaxonApiException(e);
        }
    }
}
