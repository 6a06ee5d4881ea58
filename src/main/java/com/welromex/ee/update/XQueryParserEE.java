package com.welromex.ee.update;

import net.sf.saxon.expr.parser.XPathParser;

// The XQuery parser for versions "1.0", "3.0" and "3.1", optionally accepting XQuery Update.
public class XQueryParserEE extends XPathParser {

    static final int XQUERY = 2;

    private final boolean updating;

    public XQueryParserEE(String version, boolean updating) {
        setLanguage(XQUERY, version.equals("1.0") ? 10 : version.equals("3.0") ? 30 : 31);
        this.updating = updating;
    }

    public boolean isUpdating() {
        return updating;
    }
}
