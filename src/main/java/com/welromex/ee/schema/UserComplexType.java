package com.welromex.ee.schema;

import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.ComplexType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;

public class UserComplexType extends UserDefinedType implements ComplexType {
    public UserComplexType(StructuredQName name, int fingerprint, int block) {
        super("Complex Type Definition", name, fingerprint, block);
    }

    public boolean isSimpleType() {
        return false;
    }

    public static void checkTypeDerivation(ComplexType derived, SchemaType base, int block) throws SchemaException {
        String err = derivationError(derived, base, block);
        if (err != null) {
            throw new SchemaException(err);
        }
    }
}
