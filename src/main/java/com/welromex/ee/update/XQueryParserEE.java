/*
 * Sets the parser's language to XQuery, with version 10 for "1.0", 30 for "3.0" and 31 for any
 * other string.
 */
package com.welromex.ee.update;

import net.sf.saxon.expr.parser.XPathParser;

// The XQuery parser for versions "1.0", "3.0" and "3.1".
public class XQueryParserEE extends XPathParser {

    static final int XQUERY = 2;

    public XQueryParserEE(String version, boolean updating) {
        setLanguage(XQUERY, version.equals("1.0") ? 10 : version.equals("3.0") ? 30 : 31);
    }
}
