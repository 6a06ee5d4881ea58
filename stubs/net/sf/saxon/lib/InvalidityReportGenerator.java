// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.type.ValidationFailure;

// writes an XML report: <validation-report system-id xsd-version><error>message</error>...</validation-report>
public class InvalidityReportGenerator implements InvalidityHandler {
    public static final String REPORT_NS = "http://saxon.sf.net/ns/validation";
    protected final Configuration config;
    protected Receiver receiver;
    protected String xsdVersion = "1.0";

    public InvalidityReportGenerator(Configuration config) { this.config = config; }

    public InvalidityReportGenerator(Configuration config, Receiver receiver) {
        this.config = config;
        this.receiver = receiver;
    }

    public void setReceiver(Receiver receiver) { this.receiver = receiver; }
    public void setXsdVersion(String version) { xsdVersion = version; }

    public void startReporting(String systemId) throws XPathException {
        Location loc = ExplicitLocation.UNKNOWN_LOCATION;
        receiver.open();
        receiver.startDocument(0);
        receiver.startElement(new FingerprintedQName("", REPORT_NS, "validation-report"), Untyped.getInstance(), loc, 0);
        if (systemId != null) {
            receiver.attribute(new FingerprintedQName("", "", "system-id"), BuiltInAtomicType.UNTYPED_ATOMIC, systemId, loc, 0);
        }
        receiver.attribute(new FingerprintedQName("", "", "xsd-version"), BuiltInAtomicType.UNTYPED_ATOMIC, xsdVersion, loc, 0);
        receiver.startContent();
    }

    public void reportInvalidity(ValidationFailure failure) throws XPathException {
        Location loc = ExplicitLocation.UNKNOWN_LOCATION;
        receiver.startElement(new FingerprintedQName("", REPORT_NS, "error"), Untyped.getInstance(), loc, 0);
        receiver.startContent();
        receiver.characters(failure.getMessage(), loc, 0);
        receiver.endElement();
    }

    public void endReporting() throws XPathException {
        receiver.endElement();
        receiver.endDocument();
        receiver.close();
    }
}
