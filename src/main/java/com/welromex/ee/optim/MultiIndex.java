package com.welromex.ee.optim;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.FocusIterator;
import net.sf.saxon.om.FocusTrackingIterator;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SequenceTool;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.tree.iter.LookaheadIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.Converter;
import net.sf.saxon.type.StringConverter;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.z.IntArraySet;
import net.sf.saxon.z.IntHashSet;
import net.sf.saxon.z.IntIterator;
import net.sf.saxon.z.IntSet;

/**
 * This class supports the indexing of an indexed variable according to the values returned by an indexed expression
 *
 */
public class MultiIndex {

    /**
     * Holds one index over this value for each type to which untyped use values are cast. Each
     * index is built on first need and kept for later lookups.
     */
    private GroundedValue indexedValue;
    /**
     * Each entry has a distinct untypedType, because an index is only added when findIndex finds
     * none for that type.
     */
    private List<ValueIndex> indexList = new ArrayList<ValueIndex>(4);

    /**
     * Create a MultiIndex to handle an indexed value
     * @param indexedValue the value to be indexed
     */

    public MultiIndex(GroundedValue indexedValue) {
        this.indexedValue = indexedValue;
    }

    /**
     * Build an index according to a given indexed expression
     * @param use a function that, given a particular context, identifies the value or values to be indexed
     * within that context
     * @param untypedType the primitive type to which untypedAtomic values are to be cast before being used
     * in the index. Special case: the sought value is xs:untypedAtomic, the index in effect contains
     * values of all types
     * @param tester a callback used to validate that the types in the index are valid for comparison
     * to the type used in the filter expression
     * @param context the dynamic evaluation context
     * @param collator the collation to be used for the index
     * @return a ValueIndex object representing the newly constructed index
     * @throws XPathException if a value cannot be converted or the types are not comparable
     */

    private ValueIndex buildIndex(Expression use, BuiltInAtomicType untypedType, PrimitiveTypeTester tester, XPathContext context, StringCollator collator) throws XPathException {
        // Maps each comparison key to the 0-based positions of the items whose use value yields
        // it. For example, if items 0 and 3 both yield "a", the key for "a" maps to {0, 3}.
        HashMap<AtomicMatchKey, IntArraySet> index = new HashMap<AtomicMatchKey, IntArraySet>(100);
        ValueIndex vi = new ValueIndex(untypedType, index);
        IntHashSet typesPresent = new IntHashSet(4);
        // Each item of the indexed value becomes the context item for the use expression. A new
        // context leaves the caller's focus untouched.
        FocusIterator iter = new FocusTrackingIterator(indexedValue.iterate());
        XPathContext c2 = context.newContext();
        c2.setCurrentIterator(iter);
        ConversionRules rules = context.getConfiguration().getConversionRules();
        StringConverter untypedConverter = untypedType.getStringConverter(rules);
        int implicitTimezone = context.getImplicitTimezone();
        // Incremented once per item, even when the use expression yields no value or several
        // values for it, so positions stay aligned with indexedValue.
        int pos = 0;
        while (iter.next() != null) {
            SequenceIterator vals = use.iterate(c2);
            AtomicValue val;
            while ((val = (AtomicValue)vals.next()) != null) {
                AtomicValue val2 = val;
                // Untyped values are cast to untypedType before keying, so they match search
                // values of that type. A failed cast raises FORG0001 and abandons the build.
                if (val instanceof UntypedAtomicValue) {
                    ConversionResult result = untypedConverter.convert(val);
                    if (result instanceof ValidationFailure) {
                        String msg = "Failure converting untypedAtomic value to " + untypedType.getDisplayName() +
                                " during comparison operation. " + ((ValidationFailure) result).getMessage();
                        XPathException de = new XPathException(msg);
                        de.setErrorCode("FORG0001");
                        de.setXPathContext(context);
                        throw de;
                    }
                    val2 = (AtomicValue) result;
                }
                // The tester runs only the first time a primitive type is seen. If it throws, it
                // aborts the build with a type error.
                boolean added = typesPresent.add(val2.getPrimitiveType().getFingerprint());
                if (added) { // first time we saw the type
                    tester.test(val.getPrimitiveType());
                }
                // Keys are built with the collator and the implicit timezone, so values that
                // compare equal share a key.
                AtomicMatchKey x = val2.getXPathComparable(false, collator, implicitTimezone);
                IntArraySet list = index.get(x);
                if (list == null) {
                    list = new IntArraySet();
                    index.put(x, list);
                }
                // The positions form a set, so an item whose use value yields the same key twice
                // is recorded once.
                list.add(pos);
            }
            pos++;
        }
        vi.typesPresent = new IntArraySet(typesPresent);
        return vi;
    }

    private ValueIndex findIndex(BuiltInAtomicType soughtType) {
        // Searches from the most recently built index. It returns null when no index has this
        // untypedType.
        for (int i=indexList.size()-1; i>=0; i--) {
            ValueIndex vi = indexList.get(i);
            if (vi.untypedType.equals(soughtType)) {
                return vi;
            }
        }
        return null;
    }

    /**
     * Find items in the indexed value that satisfy a given comparison condition
     * @param use an expression that determines the value to be indexed for a given context item in the indexed
     * sequence
     * @param values an iterator over a sequence of values to be matched against the filter
     * @param convertUntypedToOther true if untyped atomic values are to be converted to the type of the
     * comparison item (true for a general comparison)
     * @param firstOnly true if only the first matching item is needed
     * @param collator the collation to be used for the comparison
     * @param context the dynamic evaluation context
     * @return an iterator over those items in the indexedValue that satisfy the filter expression
     * @throws XPathException if a value cannot be converted or the types are not comparable
     */


    public SequenceIterator findItems(Expression use, SequenceIterator values, boolean convertUntypedToOther, boolean firstOnly, StringCollator collator, XPathContext context)
            throws XPathException {
        IntSet selectedItems = null;
        ConversionRules rules = context.getConfiguration().getConversionRules();
        int implicitTimezone = context.getImplicitTimezone();
        AtomicValue value;
        // Each search value is looked up separately and the matches are unioned, so an item
        // matches if any search value matches it. With no search values the result is empty.
        while ((value = (AtomicValue)values.next()) != null) {
            BuiltInAtomicType prim;
            // For a general comparison, the index is chosen by the search value's primitive type,
            // with xs:integer folded into xs:decimal so both share one index. For a value
            // comparison, untyped use values are always keyed as strings.
            if (convertUntypedToOther) {
                prim = value.getPrimitiveType();
                if (prim.equals(BuiltInAtomicType.INTEGER)) {
                    prim = BuiltInAtomicType.DECIMAL;
                }
            } else {
                prim = BuiltInAtomicType.STRING;
            }
            // This is the search value's actual primitive type, before integer is folded into
            // decimal.
            final BuiltInAtomicType soughtType = value.getPrimitiveType();
            ValueIndex vi = findIndex(prim);
            if (vi == null) {
                PrimitiveTypeTester tester;
                if (convertUntypedToOther) {
                   tester = new PrimitiveTypeTester() {
                        public void test(BuiltInAtomicType type) throws XPathException {
                            // Untyped on either side skips the check, because such values are cast
                            // before comparison.
                            if (!(type == BuiltInAtomicType.UNTYPED_ATOMIC || soughtType == BuiltInAtomicType.UNTYPED_ATOMIC)) {
                                if (!Type.isGuaranteedComparable(type, soughtType, false)) {
                                    String message = "General comparison: cannot compare " + type +
                                            " to " + soughtType;
                                    XPathException err = new XPathException(message);
                                    err.setErrorCode("XPTY0004");
                                    err.setIsTypeError(true);
                                    throw err;
                                }
                            }
                        }
                    };
                } else {
                    tester = new PrimitiveTypeTester() {
                        public void test(BuiltInAtomicType type) throws XPathException {
                            BuiltInAtomicType t0 = type;
                            // In a value comparison, untypedAtomic is treated as xs:string on both
                            // sides.
                            if (t0 == BuiltInAtomicType.UNTYPED_ATOMIC) {
                                t0 = BuiltInAtomicType.STRING;
                            }
                            BuiltInAtomicType t1 = soughtType;
                            if (t1 == BuiltInAtomicType.UNTYPED_ATOMIC) {
                                t1 = BuiltInAtomicType.STRING;
                            }
                            if (!Type.isGuaranteedComparable(t0, t1, false)) {
                                String message = "Value comparison: cannot compare " + type +
                                        " to " + soughtType;
                                XPathException err = new XPathException(message);
                                err.setErrorCode("XPTY0004");
                                err.setIsTypeError(true);
                                throw err;
                            }
                        }
                    };
                }
                vi = buildIndex(use, prim, tester, context, collator);
                indexList.add(vi);
            } else {
                // check the types have been checked
                if (!(soughtType == BuiltInAtomicType.UNTYPED_ATOMIC)) {
                    // typesChecked records sought types already verified against every type in the
                    // index, so this loop runs once per sought type per index.
                    if (!vi.typesChecked.contains(soughtType.getFingerprint())) {
                        IntIterator ii = vi.typesPresent.iterator();
                        while (ii.hasNext()) {
                            int type = ii.next();
                            BuiltInAtomicType indexedType = (BuiltInAtomicType) BuiltInType.getSchemaType(type);
                            if (!Type.isGuaranteedComparable(soughtType, indexedType, false)) {
                                String message = "Cannot compare " + indexedType +
                                        " to " + soughtType;
                                XPathException err = new XPathException(message);
                                err.setErrorCode("XPTY0004");
                                err.setIsTypeError(true);
                                throw err;
                            }
                        }
                        vi.typesChecked.add(soughtType.getFingerprint());
                    }
                }
            }
            // An untyped search value in a general comparison is cast to each type present in the
            // index, and the matches for all those types are unioned. A failed cast raises
            // FORG0001.
            if (prim.equals(BuiltInAtomicType.UNTYPED_ATOMIC)) {
                IntIterator ii = vi.typesPresent.iterator();
                while (ii.hasNext()) {
                    int type = ii.next();
                    BuiltInAtomicType requiredType = (BuiltInAtomicType) BuiltInType.getSchemaType(type);
                    ConversionResult result = Converter.convert(value, requiredType, rules);
                    if (result instanceof ValidationFailure) {
                        String msg = "Failure converting untypedAtomic value to " + requiredType.getDisplayName() +
                                " during comparison operation. " + ((ValidationFailure) result).getMessage();
                        XPathException de = new XPathException(msg);
                        de.setErrorCode("FORG0001");
                        de.setXPathContext(context);
                        throw de;
                    }
                    AtomicValue conv = (AtomicValue)result;
                    IntSet list = vi.index.get(conv.getXPathComparable(false, collator, implicitTimezone));
                    if (list == null) {
                        continue;
                    } else {
                        if (selectedItems == null) {
                            // A copy is taken instead of the index's own set, which stays part of
                            // the index.
                            selectedItems = list.copy();
                        } else {
                            selectedItems = selectedItems.union(list);
                        }
                    }
                }

            } else {
                IntSet list = vi.index.get(value.getXPathComparable(false, collator, implicitTimezone));
                if (list != null) {
                    if (selectedItems == null) {
                        selectedItems = list.copy();
                    } else {
                        selectedItems = selectedItems.union(list);
                    }
                }
            }
            // When only one item is wanted, the first match found is returned at once and the
            // remaining search values are skipped.
            if (firstOnly && selectedItems != null && !selectedItems.isEmpty()) {
                IntIterator it = selectedItems.iterator();
                if (it.hasNext()) {
                    return SequenceTool.itemAt(indexedValue, it.next()).iterate();
                }
            }
        }

        // Null means no search value was supplied or none matched.
        if (selectedItems == null) {
            return EmptyIterator.getInstance();
        }

        final int size = selectedItems.size();
        if (size == 0) {
            return EmptyIterator.getInstance();
        } else if (size == 1) {
            IntIterator it = selectedItems.iterator();
            if (it.hasNext()) {
                return SequenceTool.itemAt(indexedValue, it.next()).iterate();
            }
        }

        // Make an iterator over the selected items

        return new SelectedItemsIterator(selectedItems);
    }

    private interface PrimitiveTypeTester {
        public void test(BuiltInAtomicType type) throws XPathException;
    }

    /**
     * Iterates over items of the indexed value chosen by their 0-based positions in the selection.
     */
    private class SelectedItemsIterator implements SequenceIterator, LastPositionFinder, LookaheadIterator {

        IntSet selection;
        IntIterator iter;
        int current = 0;

        /**
         * Create an iterator over the selected items within the indexed value
         * @param selection the set of selected items
         */

        public SelectedItemsIterator(IntSet selection) {
            this.selection = selection;
            this.iter = selection.iterator();
        }

        /**
         * Test whether there are further items in the iteration
         *
         * @return true if there are more items
         */
        public boolean hasNext() {
            return iter.hasNext();
        }

        /*@Nullable*/
        public Item next() throws XPathException {
            if (iter.hasNext()) {
                current = iter.next();
                return SequenceTool.itemAt(indexedValue, current);
            } else {
                return null;
            }
        }

        public void close() {
        }


        /*@NotNull*/
        public SequenceIterator getAnother() throws XPathException {
            // A fresh iterator over the same selection, starting again from the beginning.
            return new SelectedItemsIterator(selection);
        }

        /**
         * Get the last position (that is, the number of items in the sequence)
         */

        public int getLength() throws XPathException {
            // The length is known without iterating, because it is the size of the selection.
            return selection.size();
        }

        /**
         * Get properties of this iterator, as a bit-significant integer.
         *
         * @return the properties of this iterator: this iterator can supply the last position
         *         and supports lookahead.
         */
        public int getProperties() {
            return LAST_POSITION_FINDER | LOOKAHEAD;
        }


    }

    private static class ValueIndex {

        /**
         * The type to which untyped use values were cast when this index was built.
         */
        public BuiltInAtomicType untypedType;
        /**
         * Fingerprints of the primitive types of the keys in this index. This is replaced when the
         * index is built.
         */
        public IntSet typesPresent;
        /**
         * Fingerprints of sought types already verified as comparable with every type in
         * typesPresent.
         */
        public IntSet typesChecked;
        public HashMap<AtomicMatchKey, IntArraySet> index;

        public ValueIndex(BuiltInAtomicType untypedType, HashMap<AtomicMatchKey, IntArraySet> index) {
            this.untypedType = untypedType;
            this.typesPresent = new IntArraySet();
            typesChecked = new IntArraySet();
            this.index = index;
        }
    }

}
