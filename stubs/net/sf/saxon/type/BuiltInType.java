// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

// look-up of the built-in types (xs:untyped and the atomic types) by fingerprint or local name
public final class BuiltInType {
    private BuiltInType() {
    }

    public static SchemaType getSchemaType(int fingerprint) {
        return fingerprint == 512 ? Untyped.getInstance() : BuiltInAtomicType.forFingerprint(fingerprint);
    }

    public static SchemaType getSchemaTypeByLocalName(String local) {
        return local.equals("untyped") ? Untyped.getInstance() : BuiltInAtomicType.forName(local);
    }
}
