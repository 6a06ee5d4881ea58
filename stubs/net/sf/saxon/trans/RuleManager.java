// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.sf.saxon.expr.Component;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.style.StylesheetPackage;

public class RuleManager {
    private final StylesheetPackage pack;
    private final CompilerInfo compilerInfo;
    private final Map<StructuredQName, Mode> modes = new LinkedHashMap<>();

    public RuleManager(StylesheetPackage pack, CompilerInfo compilerInfo) {
        this.pack = pack;
        this.compilerInfo = compilerInfo;
    }

    public Mode obtainMode(StructuredQName name, boolean create) {
        Mode m = modes.get(name);
        if (m == null && create) {
            m = pack.getConfiguration().makeMode(name, compilerInfo);
            m.setDeclaringComponent(new Component(m, Visibility.PRIVATE, pack));
            modes.put(name, m);
        }
        return m;
    }

    public void registerMode(Mode mode) { modes.putIfAbsent(mode.getModeName(), mode); }
    public Collection<Mode> getAllModes() { return modes.values(); }
}
