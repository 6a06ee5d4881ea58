// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.PatternOptimization;
import net.sf.saxon.style.StylesheetPackage;

public class CompilerInfo {
    private PatternOptimization patternOptimization;
    private final List<StylesheetPackage> packages = new ArrayList<>();

    /**
     * The configuration is ignored in this stub, whereas Saxon's CompilerInfo takes its default
     * settings from it.
     */
    public CompilerInfo(Configuration config) { }

    public PatternOptimization getPatternOptimization() { return patternOptimization; }
    public void setPatternOptimization(PatternOptimization p) { patternOptimization = p; }

    public void addPackage(StylesheetPackage pack) { packages.add(pack); }

    public StylesheetPackage findPackage(String name, String version) {
        return packages.stream().filter(p -> p.getPackageName().equals(name)).findFirst().orElse(null);
    }
}
