// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trans;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.Configuration;
import net.sf.saxon.pattern.PatternOptimization;
import net.sf.saxon.style.StylesheetPackage;

public class CompilerInfo {
    private final Configuration config;
    private PatternOptimization patternOptimization;
    private final List<StylesheetPackage> packages = new ArrayList<>();

    public CompilerInfo(Configuration config) { this.config = config; }

    public Configuration getConfiguration() { return config; }
    public PatternOptimization getPatternOptimization() { return patternOptimization; }
    public void setPatternOptimization(PatternOptimization p) { patternOptimization = p; }

    // the library of packages that xsl:use-package may name
    public void addPackage(StylesheetPackage pack) { packages.add(pack); }

    public StylesheetPackage findPackage(String name, String version) {
        for (StylesheetPackage p : packages) {
            if (p.getPackageName().equals(name) && (version == null || version.equals("*") || version.equals(p.getPackageVersion()))) {
                return p;
            }
        }
        return null;
    }
}
