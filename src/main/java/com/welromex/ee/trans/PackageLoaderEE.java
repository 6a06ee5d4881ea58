/*
 * Constructing one takes a configuration and keeps no state.
 */
package com.welromex.ee.trans;

import net.sf.saxon.Configuration;

// Loads compiled (exported) stylesheet packages into a configuration.
public class PackageLoaderEE {

    public PackageLoaderEE(Configuration config) {
    }
}
