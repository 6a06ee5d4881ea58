package com.welromex.ee.schema.sdoc;

import com.welromex.ee.schema.SchemaCompiler;
import javax.xml.transform.Source;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.type.SchemaException;

public class SchemaReader {
    public static SchemaDocument read(Source source, SchemaCompiler compiler, PipelineConfiguration pipe,
                                      String expectedNamespace) throws SchemaException {
        throw new UnsupportedOperationException("schema document reading not yet implemented");
    }
}
