package com.welromex.ee.stream;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.regex.RegexIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;

/**
 * A ManualRegexIterator returns the groups within a single matching substring
 */
public class ManualRegexIterator extends ManualIterator implements RegexIterator {

    private boolean isMatching;
    private String[] groups;

    /**
     * Takes a copy of the base's current match: group 0 and each numbered group, so 2 groups give
     * an array of 3. Later changes to the base do not affect this object.
     */
    public ManualRegexIterator(RegexIterator base) {
        isMatching = base.isMatching();
        groups = new String[base.getNumberOfGroups()+1];
        for (int i=0; i<groups.length; i++) {
            groups[i] = base.getRegexGroup(i);
        }
    }

    /**
     * The count leaves out group 0, as the base reported it.
     */
    public int getNumberOfGroups() {
        return groups.length - 1;
    }

    public boolean isMatching() {
        return isMatching;
    }

    /**
     * Any out-of-range number, including a negative one, gives an empty string, not an exception.
     */
    public String getRegexGroup(int number) {
        if (number >= 0 && number < groups.length) {
            return groups[number];
        } else {
            return "";
        }
    }

    public SequenceIterator getRegexGroupIterator() {
        return null;
    }

    /**
     * No state here changes after construction, so this object is its own snapshot.
     */
    public RegexIterator getSnapShot(XPathContext context) throws XPathException {
        return this;
    }

    /**
     * Not supported by this iterator.
     *
     * @param action  the object to which the matched substring would be supplied
     * @throws UnsupportedOperationException always
     */
    public void processMatchingSubstring(MatchHandler action) throws XPathException {
        throw new UnsupportedOperationException();
    }
}
