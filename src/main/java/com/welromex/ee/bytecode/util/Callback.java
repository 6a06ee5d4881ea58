/*
 * Builds an XPathException carrying an error code, a type-error flag and an explicit location made
 * from a system identifier and line number; it is returned, not thrown.
 */
package com.welromex.ee.bytecode.util;

import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.trans.XPathException;

public class Callback {

    public static XPathException makeXPathException(String message, String errorCode, String systemId,
                                                    int lineNumber, boolean isTypeError) {
        XPathException e = new XPathException(message, errorCode);
        e.setIsTypeError(isTypeError);
        e.setLocator(new ExplicitLocation(systemId, lineNumber));
        return e;
    }
}
