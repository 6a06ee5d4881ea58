// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public class BuiltInType {
    public static SchemaType getSchemaType(int fingerprint) {
        int i = fingerprint - 513;
        return i == -1 ? Untyped.INSTANCE : i >= 0 && i < BuiltInAtomicType.ALL.size() ? BuiltInAtomicType.ALL.get(i) : null;
    }

    public static SchemaType getSchemaTypeByLocalName(String local) {
        return local.equals("untyped") ? Untyped.INSTANCE : local.equals("anyType") ? AnyType.INSTANCE
                : local.equals("anySimpleType") ? AnySimpleType.INSTANCE
                : BuiltInAtomicType.ALL.stream().filter(t -> t.getDisplayName().equals("xs:" + local)).findFirst().orElse(null);
    }
}
