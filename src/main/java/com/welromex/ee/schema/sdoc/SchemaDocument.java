/*
 * Pairs a loaded schema document's source with its target namespace and a flag for a compiled
 * schema rather than an XSD schema document. A null namespace is stored as the empty string, so
 * getTargetNamespace never returns null.
 */
package com.welromex.ee.schema.sdoc;

import javax.xml.transform.Source;

public class SchemaDocument {
    private final Source document;
    private final String targetNamespace;
    private final boolean compiled;

    public SchemaDocument(Source document, String targetNamespace, boolean compiled) {
        this.document = document;
        this.targetNamespace = targetNamespace == null ? "" : targetNamespace;
        this.compiled = compiled;
    }

    public boolean isCompiledSchemaDocument() {
        return compiled;
    }

    public Source getDocument() {
        return document;
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }
}
