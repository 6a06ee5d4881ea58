/*
 * Passes the configuration to StylesheetPackage and adds no members of its own.
 */
package com.welromex.ee.trans;

import net.sf.saxon.Configuration;
import net.sf.saxon.style.StylesheetPackage;

public class StylesheetPackageEE extends StylesheetPackage {

    public StylesheetPackageEE(Configuration config) {
        super(config);
    }
}
