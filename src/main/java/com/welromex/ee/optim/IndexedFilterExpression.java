package com.welromex.ee.optim;

import com.welromex.ee.bytecode.ExpressionCompiler;
import com.welromex.ee.bytecode.IndexedFilterExpressionCompiler;

import javax.xml.transform.SourceLocator;

import net.sf.saxon.Controller;
import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.ComparisonExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.ContextSwitchingExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.expr.instruct.UserFunctionParameter;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.PromotionOffer;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trace.ExpressionPresenter;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.value.EmptySequence;

/**
 * An indexed filter expression is similar to a general FilterExpression in that it selects items from some
 * other expression (the data source) according to a filter predicate. However, in this case the data source is
 * a variable reference, and indexes are established on the variable's value so it can be accessed more efficiently.
 * The filter is always a comparison expression.
 */
public final class IndexedFilterExpression extends BinaryExpression  implements ContextSwitchingExpression {

    private boolean indexFirstOperand;  // true if the comparisonExpression should be indexed by its first operand (the "use" expression)

    /**
     * Constructor
     *
     * @param start  expression returning the sequence of items to be selected
     * @param filter the comparison expression that matches items against the filter
     * @param indexFirstOperand true if the lhs is the "use" expression and the rhs is the "search" expression;
     * false if the roles are reversed
     */

    /*@NotNull*/
    public IndexedFilterExpression(VariableReference start, ComparisonExpression filter, boolean indexFirstOperand) {
        // Operand 0 is the variable reference whose value is indexed; operand 1 is the comparison
        // that filters it.
        super(start, 4, (Expression) filter);
        this.indexFirstOperand = indexFirstOperand;
        // Flag the global variable as indexed when this expression is built, and only if it is not
        // flagged already.
        if (start.getBinding() instanceof GlobalVariable && !((GlobalVariable) start.getBinding()).isIndexedVariable()) {
            ((GlobalVariable) start.getBinding()).setIndexedVariable();
        }
    }

    protected OperandRole getOperandRole(int arg) {
        // The start is evaluated with this expression's own focus. The filter is evaluated as a
        // predicate, with each item of the start as the context item.
        return arg == 0 ? OperandRole.SAME_FOCUS_ACTION : FilterExpression.FILTER_PREDICATE;
    }

    /**
     * Get the item type of the items returned by evaluating this FilterExpression
     *
     * @return the static item type of the start expression
     */
    /*@NotNull*/
    public ItemType getItemType() {
        return getStart().getItemType();
    }

    /**
     * Get the filtered expression (base expression) of the path expression
     * @return the start expression
     */

    /*@NotNull*/
    public VariableReference getBaseExpression() {
        return getStart();
    }

    /**
     * Get the filter
     * @return the comparison expression
     */

    /*@NotNull*/
    public ComparisonExpression getFilter() {
        return (ComparisonExpression) getRhsExpression();
    }

    /**
     * Get the start expression (the select expression)
     */

    public Expression getSelectExpression() {
        return getStart();
    }

    /**
     * Get the action expression (the expression evaluated using each item selected by
     * the select expression as a context item)
     */

    public Expression getActionExpression() {
        return (Expression) getFilter();
    }

    public Expression getUseExpression() {
        // The use expression is the side of the comparison evaluated against each item of the
        // indexed value, and it supplies the index keys.
        return indexFirstOperand ? getFilter().getLhsExpression() : getFilter().getRhsExpression();
    }

    public Expression getSearchExpression() {
        // The search expression is the other side. It is evaluated once, in the outer context, and
        // supplies the values to look up.
        return indexFirstOperand ? getFilter().getRhsExpression() : getFilter().getLhsExpression();
    }

    /**
     * Perform type-checking of this expression. This checks that the context item is
     * of a suitable type.
     *
     * @param visitor     an expression visitor
     * @param contextInfo the static type of "." at the point where this expression is invoked.
     *                    The parameter is set to null if it is known statically that the context item will be undefined.
     *                    If the type of the context item is not known statically, the argument is set to
     *                    {@link net.sf.saxon.type.Type#ITEM_TYPE}
     * @throws XPathException if failures occur, for example if the static type of one operand precludes argument to the comparison
     */

    /*@NotNull*/
    public Expression typeCheck(ExpressionVisitor visitor, ContextItemStaticInfo contextInfo) throws XPathException {
        // The start is type-checked first. If it is no longer a variable reference afterwards, the
        // indexed form cannot apply, so an ordinary filter is returned instead.
        getLhs().typeCheck(visitor, contextInfo);
        if (!(getLhs().getChildExpression() instanceof VariableReference)) {
            return new FilterExpression(getLhs().getChildExpression(), getRhs().getChildExpression());
        }
        Expression s2 = getBaseExpression();
        ItemType type = s2.getItemType();
        // The filter is checked with the start's item type as the type of the context item,
        // because each start item becomes "." for the filter.
        getRhs().typeCheck(visitor, new ContextItemStaticInfo(type, false));
        Expression f2 = getActionExpression();
        // If neither operand was replaced, this expression stays as it is.
        if (s2 == getStart() && f2 == getFilter()) {
            return this;
        }
        if (s2 instanceof VariableReference && f2 instanceof ComparisonExpression) {
            setStart((VariableReference) s2);
            setFilter((ComparisonExpression) f2);
            return this;
        }
        if (f2 instanceof GeneralComparison) {
            GeneralComparison g2 = (GeneralComparison) f2;
            if (g2.getLhsExpression() instanceof ContextItemExpression) {
                GeneralComparison g3 = new GeneralComparison(s2, g2.getOperator(), g2.getRhsExpression());
                g3.setRetainedStaticContext(g2.getRetainedStaticContext());
                ExpressionTool.copyLocationInfo(this, g3);
                return g3;
            } else if (g2.getRhsExpression() instanceof ContextItemExpression) {
                GeneralComparison g3 = new GeneralComparison(s2, g2.getOperator(), g2.getLhsExpression());
                g3.setRetainedStaticContext(g2.getRetainedStaticContext());
                ExpressionTool.copyLocationInfo(this, g3);
                return g3;
            }
        }
        FilterExpression fe = new FilterExpression(s2, f2);
        ExpressionTool.copyLocationInfo(this, fe);
        return fe;
    }

    /*@NotNull*/
    public Expression optimize(ExpressionVisitor visitor, ContextItemStaticInfo contextItemType) {
        // No rewriting is done here; the operands are not re-optimized by this method.
        return this;
    }

    /**
     * Copy an expression. This makes a deep copy.
     *
     * @param rebindings variables that need to be re-bound
     * @return the copy of the original expression
     */

    /*@NotNull*/
    public Expression copy(RebindingMap rebindings) {
        // The copy goes through the constructor, so a global variable bound by the copied start is
        // flagged as indexed again if needed.
        IndexedFilterExpression ife = new IndexedFilterExpression(
                (VariableReference)getStart().copy(rebindings),
                (ComparisonExpression) ((Expression) getFilter()).copy(rebindings),
                indexFirstOperand);
        ExpressionTool.copyLocationInfo(this, ife);
        return ife;
    }


    /**
     * Offer the start expression for promotion
     *
     * @param offer    Details of the kind of promotion currently being offered
     */

    public Expression promote(PromotionOffer offer) throws XPathException {
        // If the offer takes the whole expression, its replacement is returned unchanged.
        Expression exp = offer.accept(this);
        if (exp != null) {
            return exp;
        }
        // Promotion must leave the start as a variable reference, or the cast fails. It may now be
        // bound to a different global variable, so the indexed flag is checked again.
        setStart((VariableReference) doPromotion(getStart(), offer));
        if (getStart().getBinding() instanceof GlobalVariable && !((GlobalVariable) getStart().getBinding()).isIndexedVariable()) {
            ((GlobalVariable) getStart().getBinding()).setIndexedVariable();
        }
        return this;
    }

    /**
     * Add the start expression to the path map, then the filter relative to the nodes it selects
     */

    public PathMap.PathMapNodeSet addToPathMap(PathMap pathMap, PathMap.PathMapNodeSet pathMapNodeSet) {
        // The filter is added relative to the nodes the start selects. Those same nodes are
        // returned, because filtering only selects a subset of them.
        PathMap.PathMapNodeSet target = getStart().addToPathMap(pathMap, pathMapNodeSet);
        getRhsExpression().addToPathMap(pathMap, target);
        return target;
    }

    public int computeCardinality() {
        // Any number of items can match, including none.
        return StaticProperty.ALLOWS_ZERO_OR_MORE;
    }

    /**
     * Get the static properties of this expression (other than its type). These properties
     * are denoted by bit-significant flags, defined in class {@link net.sf.saxon.expr.StaticProperty}
     */

    public int computeSpecialProperties() {
        // The result holds only items from the start's value, so its properties are taken from the
        // start.
        return getStart().getSpecialProperties();
    }


    /**
     * Is this expression the same as another expression?
     */

    public boolean equals(Object other) {
        if (other instanceof IndexedFilterExpression) {
            IndexedFilterExpression f = (IndexedFilterExpression)other;
            // Only the start and the filter are compared; which operand is the use expression is
            // not.
            return getStart().equals(f.getStart()) &&
                    getFilter().equals(f.getFilter());
        } else {
            return false;
        }
    }

    public int hashCode() {
        // This combines the same parts as equals, so that equal expressions get equal hash codes.
        return "IndexedFilterExpression".hashCode() +
                getStart().hashCode() +
                getFilter().hashCode();
    }


    public SequenceIterator iterate(/*@NotNull*/ XPathContext context) throws XPathException {
        // An empty value is returned at once, before any index is built.
        Sequence base = getStart().evaluateVariable(context);
        if (base instanceof EmptySequence) {
            return EmptyIterator.emptyIterator();
        }
        // The value has not been indexed yet. It is wrapped in an IndexedValue and, where
        // possible, stored back into the variable, so that later evaluations reuse the index.
        if (!(base instanceof IndexedValue)) {
            Binding binding = getStart().getBinding();
            if (binding instanceof UserFunctionParameter) {
                IndexedValue iv = new IndexedValue(base.iterate());
                // For a function parameter, the indexed value replaces the argument in its local
                // slot for this call.
                context.setLocalVariable(((UserFunctionParameter)binding).getLocalSlotNumber(), iv);
                base = iv;
            } else if (binding instanceof GlobalParam) {
                IndexedValue iv = new IndexedValue(base.iterate());
                Controller controller = context.getController();
                assert controller != null;
                // For a global parameter, the indexed value replaces the stored value of the
                // parameter.
                controller.getBindery(((GlobalParam)binding).getPackageData()).setGlobalVariable((GlobalParam)binding, iv);
                base = iv;
            } else {
                Logger err = context.getConfiguration().getLogger();
                err.error("*** Internal problem: Base value for indexed filter is not indexable (" + binding.getClass().getName() +")");
                err.error("    Filter at line " + getLocation().getLineNumber() + " of " + getSystemId());
                if (binding instanceof SourceLocator) {
                    err.error("    Binding at line " + ((SourceLocator)binding).getLineNumber() + " of " + ((SourceLocator)binding).getSystemId());
                }
                err.error(toString());
                // Other bindings get an error report and an index that is used for this evaluation
                // only. It is not stored, so it is rebuilt every time this path is taken.
                base = new IndexedValue(base.iterate());
            }
        }
        IndexedValue startValue = (IndexedValue)base;
        // This repeats the empty check for a value that was already indexed.
        if (startValue.getLength() == 0) {
            return EmptyIterator.emptyIterator();
        }

        Expression use = indexFirstOperand ? getFilter().getLhsExpression() : getFilter().getRhsExpression();
        Expression searchKey = indexFirstOperand ? getFilter().getRhsExpression() : getFilter().getLhsExpression();
        AtomicComparer comparer = getFilter().getAtomicComparer();
        // The comparer is bound to this dynamic context before it is used for index lookups.
        comparer = comparer.provideContext(context);
        // The search values are evaluated once, in the caller's context, not per item.
        SequenceIterator values = searchKey.iterate(context);
        return startValue.findItems(use, values, getFilter().convertsUntypedToOther(),
                false, comparer, context);

    }

    /**
     * Determine which aspects of the context the expression depends on. The result is
     * a bitwise-or'ed value composed from constants such as XPathContext.VARIABLES and
     * XPathContext.CURRENT_NODE
     */

    public int computeDependencies() {
        // the filter's dependencies on the focus are excluded
        return getStart().getDependencies() |
                (((Expression)getFilter()).getDependencies() & 0x3e1);
    }


    /**
     * Get an itemwise compiled representation of the expression
     * @return the itemwise compiled expression
     */

    public ExpressionCompiler getExpressionCompiler() {
        return new IndexedFilterExpressionCompiler();
    }



    public void export(ExpressionPresenter out) throws XPathException {
        out.startElement("indexedFilter", this);
        // Records which operand is the use expression, because that cannot be recovered from the
        // filter alone.
        out.emitAttribute("use", (indexFirstOperand ? "left" : "right"));
        getStart().export(out);
        ((Expression)getFilter()).export(out);
        out.endElement();
    }



    /**
     * Get the Expression forming the (non-filter) operand
     * @return the expression to the left of the square brackets
     */

    /*@NotNull*/
    public VariableReference getStart() {
        return (VariableReference)getLhsExpression();
    }

    /**
     * Set the sequence-returning expression that formes the value on the lefthand side
     * of the filter
     * @param start the sequence whose values must satisfy the filter predicate in order
     * to be selected
     */

    public void setStart(VariableReference start) {
        setLhsExpression(start);
    }

    /**
     * Set the filter predicate. This will normally be an indexable expression, for example [key(&apos;hamlet&apos;)] or [.=&apos;hamlet&apos;]
     * @param filter the filter predicate to be applied
     */

    public void setFilter(ComparisonExpression filter) {
        setRhsExpression((Expression) filter);
    }

    /**
     * Diagnostic print of expression structure
     */

    public String toString() {
        // Diagnostic form: start[filter].
        return getLhsExpression().toString() + "[" + getRhsExpression().toString() + "]";
    }

    public String toShortString() {
        return getLhsExpression().toShortString() + "[" + getRhsExpression().toShortString() + "]";
    }


}
