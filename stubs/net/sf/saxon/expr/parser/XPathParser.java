// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

public class XPathParser {
    public static final int XPATH = 0, PATTERN = 1, XQUERY = 2;
    protected int language, languageVersion = 20;

    public void setLanguage(int language, int version) {
        this.language = language;
        this.languageVersion = version;
    }

    public int getLanguageVersion() { return languageVersion; }
}
