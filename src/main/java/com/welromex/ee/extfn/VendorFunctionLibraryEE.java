/*
 * A subclass of the vendor function library that adds nothing beyond a constructor taking the
 * configuration.
 */
package com.welromex.ee.extfn;

import net.sf.saxon.Configuration;
import net.sf.saxon.functions.VendorFunctionLibrary;

// The vendor extension functions available with a schema-aware licence.
public class VendorFunctionLibraryEE extends VendorFunctionLibrary {

    public VendorFunctionLibraryEE(Configuration config) {
    }
}
