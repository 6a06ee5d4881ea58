package com.welromex.ee.schema;

import com.welromex.ee.schema.sdoc.SchemaDocument;
import java.util.Collection;
import javax.xml.transform.ErrorListener;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.type.SchemaException;

public class SchemaCompiler {
    private final Configuration config;
    private int languageVersion = 10;
    private ErrorListener errorListener;

    public SchemaCompiler(Configuration config) {
        this.config = config;
    }

    public void setLanguageVersion(int version) {
        languageVersion = version;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public String readSchema(PipelineConfiguration pipe, String baseURI, String schemaLocation, String expected)
            throws SchemaException {
        throw new UnsupportedOperationException("XSD compilation not yet implemented");
    }

    public void readMultipleSchemas(PipelineConfiguration pipe, String baseURI, Collection<String> schemaLocations,
                                    String expected) throws SchemaException {
        throw new UnsupportedOperationException("XSD compilation not yet implemented");
    }

    public String readInlineSchema(NodeInfo root, String expected, ErrorListener listener) throws SchemaException {
        throw new UnsupportedOperationException("XSD compilation not yet implemented");
    }

    public PreparedSchema validate(SchemaDocument document) throws SchemaException {
        throw new UnsupportedOperationException("XSD compilation not yet implemented");
    }
}
