/*
 * A named model group whose group SchemaCompiler fills in; it stays null while the group is being
 * built.
 */
package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;

public class ModelGroupDefinition extends SchemaStructure {
    UserComplexType.ModelGroup group;

    public ModelGroupDefinition(StructuredQName name, int fingerprint) {
        super("Model Group Definition", name, fingerprint);
    }
}
