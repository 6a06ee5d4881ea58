// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.LinkedHashMap;
import java.util.Map;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.Pattern;

public class KeyManager {
    private final Map<StructuredQName, KeyDefinitionSet> keys = new LinkedHashMap<>();

    public void addKeyDefinition(StructuredQName name, KeyDefinition def, boolean reusable, Configuration config) throws XPathException {
        // The reusable flag and the configuration are ignored here. No check is made that all
        // definitions of one key name use the same collation, as Saxon requires.
        keys.computeIfAbsent(name, KeyDefinitionSet::new).addKeyDefinition(def);
    }

    public KeyDefinitionSet getKeyDefinitionSet(StructuredQName name) { return keys.get(name); }
    public int getNumberOfKeyDefinitions() { return keys.size(); }

    public KeyDefinitionSet findKeyDefinition(Pattern finder, Expression use, String collationName) {
        for (KeyDefinitionSet set : keys.values()) {
            KeyDefinition d = set.getKeyDefinitions().get(0);
            if (set.getKeyDefinitions().size() == 1 && d.getMatch().equals(finder) && d.getUse().equals(use)
                    && d.getCollationName().equals(collationName)) {
                return set;
            }
        }
        return null;
    }
}
