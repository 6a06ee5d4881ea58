// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

public class XPathParser {
    public static final int PATTERN = 1, XQUERY = 2;
    protected int languageVersion = 20;

    /**
     * The language argument is ignored in this stub; Saxon records it.
     */
    public void setLanguage(int language, int version) { languageVersion = version; }
    public int getLanguageVersion() { return languageVersion; }
}
