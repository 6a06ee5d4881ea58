// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

public class PatternOptimization {
    public boolean isOptimize() { return false; }
}
