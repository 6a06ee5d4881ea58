// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;

public class XSLImportSchema extends StyleElement {
    public String readSchema() throws XPathException {
        String ns = getAttributeValue("", "namespace"), read;
        var config = getConfiguration();
        try {
            read = config.readSchema(config.makePipelineConfiguration(), getSystemId(), getAttributeValue("", "schema-location"), ns == null ? "" : ns);
        } catch (SchemaException e) {
            XPathException err = new XPathException(e);
            err.setErrorCode("XTSE0220");
            throw err;
        }
        ns = read != null ? read : ns == null ? "" : ns;
        getPackageData().addSchemaNamespace(ns);
        return ns;
    }
}
