/*
 * A prepared schema whose one target namespace is fixed at construction. A null namespace is
 * stored as the empty string, and that same value goes into the inherited target-namespace set, so
 * the two always agree.
 */
package com.welromex.ee.schema;

import net.sf.saxon.Configuration;

public class SingleNamespaceSchema extends PreparedSchema {
    private final String targetNamespace;

    public SingleNamespaceSchema(Configuration config, String targetNamespace) {
        super(config);
        this.targetNamespace = targetNamespace == null ? "" : targetNamespace;
        getTargetNamespaces().add(this.targetNamespace);
    }

    public String getTargetNamespace() {
        return targetNamespace;
    }
}
