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
    /**
     * Saxon also checks that the collations match here; this stub doesn't.
     */
    public void addKeyDefinition(KeyDefinition def) { definitions.add(def); }
}
