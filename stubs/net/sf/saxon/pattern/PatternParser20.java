// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.pattern;

import net.sf.saxon.expr.parser.XPathParser;

public class PatternParser20 extends XPathParser {
    public PatternParser20() { setLanguage(PATTERN, 20); }
}
