/*
 * A named attribute group whose attribute uses SchemaCompiler fills in, and then copies into each
 * type or group that references it.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.StructuredQName;

public class AttributeGroupDecl extends SchemaStructure {
    final List<UserComplexType.AttributeUse> uses = new ArrayList<>();

    public AttributeGroupDecl(StructuredQName name, int fingerprint) {
        super("Attribute Group Definition", name, fingerprint);
    }

}
