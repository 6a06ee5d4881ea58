package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;

public class IdentityConstraint extends SchemaStructure {
    public IdentityConstraint(StructuredQName name, int fingerprint) {
        super("Identity-Constraint Definition", name, fingerprint);
    }
}
