// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.StructuredQName;

public class KeyDefinitionSet {
    private final StructuredQName keyName;
    private final List<KeyDefinition> definitions = new ArrayList<>();

    public KeyDefinitionSet(StructuredQName keyName) { this.keyName = keyName; }

    public StructuredQName getKeyName() { return keyName; }
    public List<KeyDefinition> getKeyDefinitions() { return definitions; }

    public void addKeyDefinition(KeyDefinition def) throws XPathException {
        if (!definitions.isEmpty() && !definitions.get(0).getCollationName().equals(def.getCollationName())) {
            throw new XPathException("All definitions of key " + keyName.getDisplayName() + " must use the same collation", "XTSE1222");
        }
        definitions.add(def);
    }
}
