// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaType;

// fingerprints for expanded names; built-in type names keep their fixed numbers (below 1024)
public class NamePool {
    private final Map<StructuredQName, Integer> fingerprints = new HashMap<>();

    public synchronized int allocateFingerprint(String uri, String local) {
        if (NamespaceConstant.SCHEMA.equals(uri)) {
            SchemaType t = BuiltInType.getSchemaTypeByLocalName(local);
            if (t != null) {
                return t.getFingerprint();
            }
        }
        StructuredQName name = new StructuredQName("", uri, local);
        Integer fp = fingerprints.get(name);
        if (fp == null) {
            fp = 1024 + fingerprints.size();
            fingerprints.put(name, fp);
        }
        return fp;
    }
}
