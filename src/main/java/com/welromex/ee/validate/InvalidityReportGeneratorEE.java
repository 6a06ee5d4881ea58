/*
 * Extends the library's invalidity report generator so that the report can go to an s9api
 * Destination set beforehand.
 */
package com.welromex.ee.validate;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Builder;
import net.sf.saxon.lib.InvalidityReportGenerator;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.trans.XPathException;

public class InvalidityReportGeneratorEE extends InvalidityReportGenerator {
    private Destination destination;

    public InvalidityReportGeneratorEE(Configuration config) {
        super(config);
    }

    public InvalidityReportGeneratorEE(Configuration config, Builder builder) {
        super(config, builder);
    }

    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    public Destination getDestination() {
        return destination;
    }

    public void startReporting(String systemId) throws XPathException {
        // The receiver is taken from the destination only when reporting has not yet begun, so a
        // repeated startReporting keeps the existing receiver; with no destination set, whatever
        // receiver the generator already has is used.
        if (destination != null && !reporting) {
            try {
                setReceiver(destination.getReceiver(config));
            } catch (SaxonApiException e) {
                // Wraps the s9api failure so the method keeps its XPathException signature.
                throw new XPathException(e);
            }
        }
        super.startReporting(systemId);
    }
}
