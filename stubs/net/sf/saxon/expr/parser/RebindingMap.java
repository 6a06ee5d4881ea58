// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.HashMap;
import net.sf.saxon.expr.Binding;

public class RebindingMap {
    private final HashMap<Binding, Binding> map = new HashMap<>();

    public void put(Binding oldBinding, Binding newBinding) { map.put(oldBinding, newBinding); }

    public Binding get(Binding oldBinding) { return map.get(oldBinding); }
}
