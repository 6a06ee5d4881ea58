/*
 * Sets up the XPath parser for XSLT 3.0 pattern syntax at construction time.
 */
package com.welromex.xslt3;

import net.sf.saxon.expr.parser.XPathParser;

// The parser for XSLT 3.0 patterns.
public class PatternParser30 extends XPathParser {

    static final int PATTERN = 1;

    public PatternParser30() {
        // PATTERN selects the pattern grammar and 30 the language version.
        setLanguage(PATTERN, 30);
    }
}
