/*
 * A notation whose public and system identifiers SchemaCompiler sets after construction, as empty
 * strings when absent.
 */
package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;

public class Notation extends SchemaStructure {
    String publicId, systemId;

    public Notation(StructuredQName name, int fingerprint) {
        super("Notation Declaration", name, fingerprint);
    }

}
