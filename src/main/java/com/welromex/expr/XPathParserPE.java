package com.welromex.expr;

import net.sf.saxon.expr.parser.XPathParser;

// The XPath 3.0/3.1 parser; the caller selects the version with setLanguage(0, version).
public class XPathParserPE extends XPathParser {
}
