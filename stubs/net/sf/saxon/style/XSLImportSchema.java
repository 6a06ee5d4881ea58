// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaException;

public class XSLImportSchema extends StyleElement {
    // loads the schema into the configuration; its namespace becomes one of the package's schema namespaces
    public String readSchema() throws XPathException {
        String ns = getAttributeValue("", "namespace");
        ns = ns == null ? "" : ns;
        Configuration config = getConfiguration();
        try {
            String read = config.readSchema(config.makePipelineConfiguration(), getSystemId(), getAttributeValue("", "schema-location"), ns);
            ns = read == null ? ns : read;
        } catch (SchemaException e) {
            XPathException err = new XPathException(e);
            err.setErrorCode("XTSE0220");
            throw err;
        }
        getPackageData().addSchemaNamespace(ns);
        return ns;
    }
}
