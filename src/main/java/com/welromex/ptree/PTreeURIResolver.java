/*
 * Opens an input stream for the reference, resolved against an optional base through java.net URL
 * handling, after cutting off everything from the first question mark.
 */
package com.welromex.ptree;

import java.net.URI;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

// Resolves parameterised URIs (href?name=value;...): the parameters are dropped before the resource is opened.
public class PTreeURIResolver implements URIResolver {

    @Override
    public Source resolve(String href, String base) throws TransformerException {
        int q = href.indexOf('?');
        String path = q < 0 ? href : href.substring(0, q);
        try {
            // With a null or empty base the path is used as is, so a relative path fails at toURL
            // and surfaces as the TransformerException below.
            URI uri = base == null || base.isEmpty() ? new URI(path) : new URI(base).resolve(path);
            return new StreamSource(uri.toURL().openStream(), uri.toString());
        } catch (Exception e) {
            throw new TransformerException("Cannot resolve " + href + ": " + e.getMessage(), e);
        }
    }
}
