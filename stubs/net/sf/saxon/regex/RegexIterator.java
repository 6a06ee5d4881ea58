// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.regex;

import net.sf.saxon.om.SequenceIterator;

public interface RegexIterator extends SequenceIterator {
    boolean isMatching();
    int getNumberOfGroups();
    String getRegexGroup(int number);

    interface MatchHandler {
    }
}
