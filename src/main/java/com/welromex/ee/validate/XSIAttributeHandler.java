/*
 * Handles xsi attributes on each start tag before the element is validated. It loads schemas named
 * by xsi:schemaLocation and xsi:noNamespaceSchemaLocation, resolves xsi:type to a schema type, and
 * reads xsi:nil. The attribute values come from the StartTagBufferEE held in the context, which
 * must sit earlier in the pipeline so the attributes are known at startElement. The results are
 * left in the context's xsiType, nil and path for ValidationStack.
 */
package com.welromex.ee.validate;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;

public class XSIAttributeHandler extends ProxyReceiver {
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    private ValidationContext context;

    public XSIAttributeHandler(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
        StartTagBufferEE stb = context.startTagBuffer;
        Configuration config = pipelineConfiguration.getConfiguration();
        String locations = stb.getAttribute(XSI, "schemaLocation"), noNamespace = stb.getAttribute(XSI, "noNamespaceSchemaLocation");
        try {
            String[] pairs = locations == null ? new String[0] : locations.trim().split("\\s+");
            // Tokens come in namespace-location pairs, and an odd last token is ignored. Example:
            // "urn:a a.xsd urn:b" loads only a.xsd, for urn:a. Nothing is read when xsi schema
            // locations are turned off.
            for (int i = 0; i + 1 < pairs.length && pipelineConfiguration.isUseXsiSchemaLocation(); i += 2) {
                config.readSchema(pipelineConfiguration, systemId, pairs[i + 1], pairs[i]);
            }
            if (noNamespace != null && pipelineConfiguration.isUseXsiSchemaLocation()) {
                config.readSchema(pipelineConfiguration, systemId, noNamespace.trim(), "");
            }
        } catch (SchemaException e) {
            throw new XPathException(e);
        }
        String lexical = stb.getAttribute(XSI, "type"), nil = stb.getAttribute(XSI, "nil");
        // Cleared for every element, so an earlier element's xsi:type never carries over.
        context.xsiType = null;
        context.path.add(name.getDisplayName());
        if (lexical != null) {
            // Splits at the first colon: "p:T" gives prefix p and local name T, while "T" resolves
            // through the empty prefix.
            String[] parts = lexical.trim().split(":", 2);
            String uri = stb.getURIForPrefix(parts.length == 1 ? "" : parts[0], true);
            // An unbound prefix leaves the type null, which is then reported as unknown, just like
            // an undeclared type name.
            context.xsiType = uri == null ? null : config.getSchemaType(new StructuredQName("", uri, parts[parts.length - 1]));
            if (context.xsiType == null) {
                context.report("Unknown xsi:type " + lexical, "cvc-elt.4.2", location);
            }
        }
        // Only the trimmed values true and 1 set nil; any other value, or no attribute at all,
        // leaves it false.
        context.nil = nil != null && nil.trim().matches("true|1");
        super.startElement(name, type, location, properties);
    }
}
