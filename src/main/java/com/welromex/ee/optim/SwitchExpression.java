/*
 * Picks one of several branches by the value of a single atomic subject. The subject is turned
 * into a match key using the collation and the context's implicit timezone, and that key is looked
 * up in a hash map of case actions. The default action runs when the subject is empty or no key
 * matches. SwitchCaseInfo collects the case values and actions, and its makeIndex must succeed
 * before the first constructor runs, because that constructor reads the index it fills.
 * evaluateItem, iterate and process share this lookup and differ only in how the chosen branch is
 * evaluated.
 */
package com.welromex.ee.optim;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.SwitchExpressionCompiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.OperandUsage;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.PromotionOffer;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.Type;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.Cardinality;
import net.sf.saxon.value.SequenceType;

/**
 * An expression that is used to switch between different branches depending on the value of
 * an expression that is being switched on.
 *
 */

public class SwitchExpression extends Expression {

    /**
     * Has the SUBJECT role, so its expression is expected to yield at most one atomic value.
     */
    private Operand subjectOp;
    /**
     * Keys come from getXPathComparable, so a match means equal under the stored collation, not
     * equal Java objects.
     */
    private Map<AtomicMatchKey, Operand> map;
    /**
     * Holds the atomic value first seen for each key in the map, used only by export to write the
     * case literals back out. After copy, the copy and the source refer to the same map object.
     */
    private Map<AtomicMatchKey, AtomicValue> originalValues;
    private Operand defaultActionOp;
    /**
     * Used both when keys are built and when they are looked up at run time; a key built under
     * another collation would not be found.
     */
    private StringCollator collation;

    public final static OperandRole SUBJECT = new OperandRole(0, OperandUsage.ABSORPTION, SequenceType.SINGLE_ATOMIC);

    /**
     * Each expression in caseInfo.index gets a new Operand whose parent is this expression. If
     * makeIndex never ran, index is empty and every subject falls through to the default action.
     */
    public SwitchExpression(SwitchCaseInfo caseInfo) {
        originalValues = caseInfo.originalValues;
        subjectOp = new Operand(this, caseInfo.commonlhs, SUBJECT);
        map = new HashMap<AtomicMatchKey, Operand>(caseInfo.index.size());
        for (Map.Entry<AtomicMatchKey, Expression> entry : caseInfo.index.entrySet()) {
            map.put(entry.getKey(), new Operand(this, entry.getValue(), OperandRole.SAME_FOCUS_ACTION));
        }
        defaultActionOp = new Operand(this, caseInfo.defaultAction, OperandRole.SAME_FOCUS_ACTION);
        collation = caseInfo.collation;
    }

    /**
     * Only the case expressions are copied here, with the given rebindings. Subject and otherwise
     * are used as passed, so copy copies them before calling. originalValues is left unset and
     * copy assigns it afterwards.
     */
    public SwitchExpression(Expression subject, Map<AtomicMatchKey, Operand> cases, Expression otherwise, StringCollator collation, RebindingMap rebindings) {
        subjectOp = new Operand(this, subject, SUBJECT);
        map = new HashMap<AtomicMatchKey, Operand>(cases.size());
        for (Map.Entry<AtomicMatchKey, Operand> entry : cases.entrySet()) {
            map.put(entry.getKey(), new Operand(this, entry.getValue().getChildExpression().copy(rebindings), OperandRole.SAME_FOCUS_ACTION));
        }
        defaultActionOp = new Operand(this, otherwise, OperandRole.SAME_FOCUS_ACTION);
        this.collation = collation;
    }

    public Expression getSubjectExpression() {
        return subjectOp.getChildExpression();
    }

    public Map<AtomicMatchKey, Operand> getCaseMap() {
        return map;
    }

    public Expression getOtherwiseExpression() {
        return defaultActionOp.getChildExpression();
    }

    /**
     * Order is subject, then default, then the cases in hash-map order, which can change when the
     * map changes.
     */
    public Iterable<Operand> operands() {
        List<Operand> list = new ArrayList<Operand>();
        list.add(subjectOp);
        list.add(defaultActionOp);
        for (Operand o : map.values()) {
            list.add(o);
        }
        return list;
    }

    public StringCollator getCollation() {
        return collation;
    }

    /**
     * Starts from the default action's cardinality and unions in each case's. It stops early at
     * zero-or-more, which the union cannot widen further. For example, an exactly-one default with
     * a zero-or-one case gives zero-or-one.
     */
    protected int computeCardinality() {
        int card = getOtherwiseExpression().getCardinality();
        for (Operand action : map.values()) {
            card = Cardinality.union(card, action.getChildExpression().getCardinality());
            if (card == StaticProperty.ALLOWS_ZERO_OR_MORE) {
                return card;
            }
        }
        return card;
    }

    public Expression copy(RebindingMap rebindings) {
        SwitchExpression copy = new SwitchExpression(
                getSubjectExpression().copy(rebindings), map, getOtherwiseExpression().copy(rebindings), collation, rebindings);
        // Needed because the copying constructor does not set originalValues, and export would
        // otherwise look up keys in a null map.
        copy.originalValues = originalValues;
        return copy;
    }

    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("switch", this);
        // Compared by identity, so the coll attribute is left out only for the shared codepoint
        // collator instance.
        if (collation != CodepointCollator.getInstance()) {
            out.emitAttribute("coll", collation.getCollationURI());
        }
        out.setChildRole("value");
        getSubjectExpression().export(out);
        // Each case writes its original literal, then its action, in key iteration order; the
        // default follows under the role "default".
        for (AtomicMatchKey key : map.keySet()) {
            out.startElement("case", this);
            Literal.exportAtomicValue(originalValues.get(key), out);
            map.get(key).getChildExpression().export(out);
            out.endElement();
        }
        out.setChildRole("default");
        getOtherwiseExpression().export(out);
        out.endElement();
    }

    /**
     * Folds the default type together with every case type into their common supertype, so the
     * result covers whichever branch is taken.
     */
    public ItemType getItemType() {
        ItemType type = getOtherwiseExpression().getItemType();
        Iterator<Operand> actions = map.values().iterator();
        TypeHierarchy th = getConfiguration().getTypeHierarchy();
        while (actions.hasNext()) {
            Expression action = actions.next().getChildExpression();
            type = Type.getCommonSuperType(type, action.getItemType(), th);
        }
        return type;
    }

    public Expression promote(PromotionOffer offer) throws XPathException {
        // Only the subject is passed the offer; the case and default actions are left as they are.
        subjectOp.setChildExpression(getSubjectExpression().promote(offer));
        return this;
    }

    public Expression unordered(boolean retainAllNodes, boolean forStreaming) throws XPathException {
        for (Map.Entry<AtomicMatchKey, Operand> entry : map.entrySet()) {
            Operand o = entry.getValue();
            Expression newAction = o.getChildExpression().unordered(retainAllNodes, forStreaming);
            // Cases are reset only when unordered returned a new expression, while the default
            // operand is always reset below.
            if (newAction != entry.getValue().getChildExpression()) {
                o.setChildExpression(newAction);
            }
        }
        defaultActionOp.setChildExpression(
                getOtherwiseExpression().unordered(retainAllNodes, forStreaming));
        return this;
    }

    public Item evaluateItem(/*@NotNull*/ XPathContext context) throws XPathException {
        AtomicValue subjectValue = (AtomicValue) getSubjectExpression().evaluateItem(context);
        // A null item means the subject was empty; the default action is chosen without computing
        // a key.
        if (subjectValue == null) {
            return getOtherwiseExpression().evaluateItem(context);
        } else {
            // The false argument and the context's implicit timezone shape the key in the same way
            // as the keys stored by makeIndex.
            AtomicMatchKey key = subjectValue.getXPathComparable(false, collation, context.getImplicitTimezone());
            Operand action = map.get(key);
            if (action == null) {
                return getOtherwiseExpression().evaluateItem(context);
            } else {
                return action.getChildExpression().evaluateItem(context);
            }
        }
    }

    public SequenceIterator iterate(/*@NotNull*/ XPathContext context) throws XPathException {
        // Same selection as evaluateItem, but the chosen branch is returned as an iterator.
        AtomicValue subjectValue = (AtomicValue) getSubjectExpression().evaluateItem(context);
        if (subjectValue == null) {
            return getOtherwiseExpression().iterate(context);
        } else {
            AtomicMatchKey key = subjectValue.getXPathComparable(false, collation, context.getImplicitTimezone());
            Operand action = map.get(key);
            if (action == null) {
                return getOtherwiseExpression().iterate(context);
            } else {
                return action.getChildExpression().iterate(context);
            }
        }
    }

    public void process(XPathContext context) throws XPathException {
        // Same selection again, but the chosen branch writes its output through process instead of
        // returning a value.
        AtomicValue subjectValue = (AtomicValue) getSubjectExpression().evaluateItem(context);
        if (subjectValue == null) {
            getOtherwiseExpression().process(context);
        } else {
            AtomicMatchKey key = subjectValue.getXPathComparable(false, collation, context.getImplicitTimezone());
            Operand action = map.get(key);
            if (action == null) {
                getOtherwiseExpression().process(context);
            } else {
                action.getChildExpression().process(context);
            }
        }
    }

    /*@NotNull*/ public ExpressionCompiler getExpressionCompiler() {
        return new SwitchExpressionCompiler();
    }

    public int getImplementationMethod() {
        return PROCESS_METHOD | ITERATE_METHOD | EVALUATE_METHOD;
    }

    /**
     * values and actions are parallel lists, so the value at i selects the action at i. commonlhs,
     * defaultAction and collation feed the first SwitchExpression constructor.
     */
    public static class SwitchCaseInfo {
        public HashMap<AtomicMatchKey, Expression> index = new HashMap<AtomicMatchKey, Expression>();
        public HashMap<AtomicMatchKey, AtomicValue> originalValues = new HashMap<AtomicMatchKey, AtomicValue>();
        public Expression commonlhs = null;
        public BuiltInAtomicType commontype = null;
        public StringCollator collation = null;
        public List<AtomicValue> values = new ArrayList<AtomicValue>();
        public List<Expression> actions = new ArrayList<Expression>();
        public Expression defaultAction = null;

        public SwitchCaseInfo() {
        }

        /**
         * Builds index and originalValues from the parallel lists and returns false as soon as any
         * value cannot serve as a key. On false the maps keep the entries added before the
         * failure. When keys repeat, the first one wins: values "a","b","a" with actions A1,A2,A3
         * give index {a:A1, b:A2}, and A3 is never selected.
         */
        public boolean makeIndex() {
            for (int i = 0; i < values.size(); i++) {
                AtomicValue value = values.get(i);
                Expression action = actions.get(i);
                try {
                    // Integer.MAX_VALUE is passed as the timezone argument here, while run-time
                    // lookups pass the context's implicit timezone.
                    AtomicMatchKey key = value.getXPathComparable(false, collation, Integer.MAX_VALUE);
                    if (key == null) {
                        return false;  // value is not comparable, can't use switch
                    }
                    if (index.get(key) == null) {
                        index.put(key, action);
                        originalValues.put(key, value);
                    }
                } catch (NoDynamicContextException e) {
                    return false; // this comparison is context-dependent, can't use switch
                }
            }
            return true;
        }
    }


}
