/*
 * Turns each schema location into a StreamSource whose system identifier is the location resolved
 * against the base URI, keeping the count and order of the locations; the target namespace plays
 * no part.
 */
package com.welromex.config.ee;

import java.net.URI;
import java.net.URISyntaxException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.Configuration;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.trans.XPathException;

public class StandardSchemaResolver implements SchemaURIResolver {
    private Configuration config;

    public StandardSchemaResolver(Configuration config) {
        this.config = config;
    }

    public void setConfiguration(Configuration config) {
        this.config = config;
    }

    public Source[] resolve(String targetNamespace, String baseURI, String[] locations) throws XPathException {
        Source[] sources = new Source[locations.length];
        for (int i = 0; i < locations.length; i++) {
            try {
                // Surrounding whitespace is trimmed: with base file:/s/main.xsd, the location "
                // types.xsd " becomes file:/s/types.xsd, while a null base leaves the location
                // unresolved.
                URI uri = new URI(locations[i].trim());
                sources[i] = new StreamSource((baseURI == null ? uri : new URI(baseURI).resolve(uri)).toString());
            } catch (URISyntaxException e) {
                // One bad location fails the whole call; no partial array is returned.
                throw new XPathException("Invalid schema location " + locations[i] + ": " + e.getMessage());
            }
        }
        return sources;
    }
}
