/*
 * Stores one switch for pattern optimization, which can be set after construction.
 */
package com.welromex.ee.pattern;

import net.sf.saxon.pattern.PatternOptimization;

// Pattern optimization settings for this edition; when optimization is on, modes are built as
// ModeExperimental.
public class PatternOptimizationEE extends PatternOptimization {

    /**
     * false until setOptimize is called; isOptimize reports this flag alone.
     */
    private boolean optimize;

    @Override
    public boolean isOptimize() {
        return optimize;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }
}
