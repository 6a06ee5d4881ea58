package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;

public class Notation extends SchemaStructure {
    public Notation(StructuredQName name, int fingerprint) {
        super("Notation Declaration", name, fingerprint);
    }
}
