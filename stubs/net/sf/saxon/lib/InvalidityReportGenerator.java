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

public class InvalidityReportGenerator implements InvalidityHandler {
    private static final Location LOC = ExplicitLocation.UNKNOWN_LOCATION;
    protected final Configuration config;
    private Receiver receiver;
    private String xsdVersion = "1.0";
    // a second start or end of the same report is ignored
    protected boolean reporting;

    public InvalidityReportGenerator(Configuration config) { this(config, null); }

    public InvalidityReportGenerator(Configuration config, Receiver receiver) {
        this.config = config;
        this.receiver = receiver;
    }

    public void setReceiver(Receiver receiver) { this.receiver = receiver; }
    public void setXsdVersion(String version) { xsdVersion = version; }

    private void start(String local) throws XPathException {
        receiver.startElement(new FingerprintedQName("", "http://saxon.sf.net/ns/validation", local), Untyped.getInstance(), LOC, 0);
    }

    private void attribute(String local, String value) throws XPathException {
        receiver.attribute(new FingerprintedQName("", "", local), BuiltInAtomicType.UNTYPED_ATOMIC, value, LOC, 0);
    }

    public void startReporting(String systemId) throws XPathException {
        if (reporting) {
            return;
        }
        reporting = true;
        receiver.open();
        receiver.startDocument(0);
        start("validation-report");
        if (systemId != null) {
            attribute("system-id", systemId);
        }
        attribute("xsd-version", xsdVersion);
        receiver.startContent();
    }

    public void reportInvalidity(ValidationFailure failure) throws XPathException {
        start("error");
        Location loc = failure.getLocator();
        attribute("code", String.valueOf(failure.getErrorCode()));
        attribute("path", String.valueOf(failure.getPath()));
        if (loc != null) {
            attribute("line", String.valueOf(loc.getLineNumber()));
            attribute("column", String.valueOf(loc.getColumnNumber()));
        }
        receiver.startContent();
        receiver.characters(failure.getMessage(), LOC, 0);
        receiver.endElement();
    }

    public void endReporting() throws XPathException {
        if (!reporting) {
            return;
        }
        reporting = false;
        receiver.endElement();
        receiver.endDocument();
        receiver.close();
    }
}
