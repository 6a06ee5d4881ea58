// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaType;

public class NamePool {
    private final Map<StructuredQName, Integer> fingerprints = new HashMap<>();

    public synchronized int allocateFingerprint(String uri, String local) {
        SchemaType t = NamespaceConstant.SCHEMA.equals(uri) ? BuiltInType.getSchemaTypeByLocalName(local) : null;
        return t != null ? t.getFingerprint() : fingerprints.computeIfAbsent(new StructuredQName("", uri, local), k -> 1024 + fingerprints.size());
    }
}
