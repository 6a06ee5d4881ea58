package com.welromex.ee.schema;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.trans.XPathException;

public class SchemaModelSerializer {
    private final Configuration config;
    private final Receiver out;

    public SchemaModelSerializer(Configuration config, Receiver out) {
        this.config = config;
        this.out = out;
    }

    public void serialize() throws XPathException {
        throw new UnsupportedOperationException("compiled schema export not yet implemented");
    }
}
