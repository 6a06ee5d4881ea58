/*
 * Holds a sequence fully in memory and answers lookups through MultiIndex objects created lazily.
 * findItems looks up or creates the index for its use expression and collation, wraps the use
 * expression in an atomizer, and delegates the search to that index while holding its lock.
 */
package com.welromex.ee.optim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.tree.iter.UnfailingIterator;

// A value read eagerly into memory, with value indexes built on demand for filters of the form
// $value[use = key]: one MultiIndex per (use expression, collation).
public class IndexedValue implements GroundedValue {

    private final List<Item> items = new ArrayList<>();
    /**
     * Keyed by the list [use, collator], compared element by element, so the same use expression
     * with the same collator shares one index; creation is guarded by the map's own monitor.
     */
    private final Map<List<Object>, MultiIndex> indexes = new HashMap<>();

    public IndexedValue(SequenceIterator iter) throws XPathException {
        // The iterator is drained at construction, so the source is read once however many lookups
        // follow.
        for (Item item; (item = iter.next()) != null; ) {
            items.add(item);
        }
    }

    @Override
    public Item head() {
        return items.isEmpty() ? null : items.get(0);
    }

    @Override
    public UnfailingIterator iterate() {
        return new ListIterator(items);
    }

    public int getLength() {
        return items.size();
    }

    /**
     * use is the per-item key expression, and values holds the keys to look for; both are atomized
     * before the search.
     */
    public SequenceIterator findItems(Expression use, SequenceIterator values, boolean convertUntypedToOther, boolean firstOnly,
                                      AtomicComparer comparer, XPathContext context) throws XPathException {
        StringCollator collator = comparer.getCollator();
        MultiIndex index;
        synchronized (indexes) {
            index = indexes.computeIfAbsent(Arrays.asList(use, collator), k -> new MultiIndex(this));
        }
        Expression atomized;
        // the atomizer adopts use: its own parent is put back, one caller at a time
        synchronized (use) {
            Expression parent = use.getParentExpression();
            atomized = Atomizer.makeAtomizer(use);
            use.setParentExpression(parent);
        }
        // Lookups on one index run one at a time, because every caller with the same use and
        // collator receives the same index object.
        synchronized (index) {
            return index.findItems(atomized, Atomizer.atomize(values), convertUntypedToOther, firstOnly, collator, context);
        }
    }
}
