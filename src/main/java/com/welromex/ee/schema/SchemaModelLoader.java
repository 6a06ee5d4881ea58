package com.welromex.ee.schema;

import javax.xml.transform.Source;
import net.sf.saxon.Configuration;
import net.sf.saxon.type.SchemaException;

public class SchemaModelLoader {
    private final Configuration config;

    public SchemaModelLoader(Configuration config) {
        this.config = config;
    }

    public PreparedSchema load(Source source) throws SchemaException {
        throw new UnsupportedOperationException("compiled schema import not yet implemented");
    }
}
