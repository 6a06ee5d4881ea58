// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.regex;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;

// iterates over the matching and non-matching substrings of an analyzed string
public interface RegexIterator extends SequenceIterator {
    boolean isMatching();

    int getNumberOfGroups();

    String getRegexGroup(int number);

    SequenceIterator getRegexGroupIterator();

    RegexIterator getSnapShot(XPathContext context) throws XPathException;

    void processMatchingSubstring(MatchHandler action) throws XPathException;

    // receives the parts of a matching substring (no caller supplies one yet)
    interface MatchHandler {
    }
}
