package com.welromex.ee.optim;

import com.welromex.ee.bytecode.CompiledExpression;
import com.welromex.ee.bytecode.util.CompilerService;
import com.welromex.ee.stream.PostureAndSweep;
import com.welromex.ee.stream.StreamInstr;
import com.welromex.ee.stream.Streamability;
import com.welromex.xslt3.instruct.Fork;
import com.welromex.xslt3.instruct.OnEmptyExpr;
import com.welromex.xslt3.instruct.OnNonEmptyExpr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.AndExpression;
import net.sf.saxon.expr.AtomicSequenceConverter;
import net.sf.saxon.expr.Atomizer;
import net.sf.saxon.expr.AxisExpression;
import net.sf.saxon.expr.BinaryExpression;
import net.sf.saxon.expr.Binding;
import net.sf.saxon.expr.BooleanExpression;
import net.sf.saxon.expr.CompareToIntegerConstant;
import net.sf.saxon.expr.ComparisonExpression;
import net.sf.saxon.expr.ContextItemExpression;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.FilterExpression;
import net.sf.saxon.expr.ForExpression;
import net.sf.saxon.expr.GeneralComparison;
import net.sf.saxon.expr.GeneralComparison10;
import net.sf.saxon.expr.GlobalVariableReference;
import net.sf.saxon.expr.ItemChecker;
import net.sf.saxon.expr.LetExpression;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.LocalVariableReference;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandUsage;
import net.sf.saxon.expr.OrExpression;
import net.sf.saxon.expr.QuantifiedExpression;
import net.sf.saxon.expr.RootExpression;
import net.sf.saxon.expr.SimpleStepExpression;
import net.sf.saxon.expr.SlashExpression;
import net.sf.saxon.expr.StaticContext;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.TailExpression;
import net.sf.saxon.expr.UserFunctionCall;
import net.sf.saxon.expr.ValueComparison;
import net.sf.saxon.expr.VariableReference;
import net.sf.saxon.expr.VennExpression;
import net.sf.saxon.expr.instruct.Block;
import net.sf.saxon.expr.instruct.Choose;
import net.sf.saxon.expr.instruct.CopyOf;
import net.sf.saxon.expr.instruct.ForEach;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.GlobalVariable;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.expr.instruct.TemplateRule;
import net.sf.saxon.expr.instruct.UserFunction;
import net.sf.saxon.expr.instruct.UserFunctionParameter;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.expr.parser.ExpressionTool;
import net.sf.saxon.expr.parser.ExpressionVisitor;
import net.sf.saxon.expr.parser.Optimizer;
import net.sf.saxon.expr.parser.PromotionOffer;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.expr.parser.Token;
import net.sf.saxon.expr.sort.AtomicComparer;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.expr.sort.ConditionalSorter;
import net.sf.saxon.expr.sort.DocumentSorter;
import net.sf.saxon.functions.Doc;
import net.sf.saxon.functions.DocumentFn;
import net.sf.saxon.functions.IntegratedFunctionLibrary;
import net.sf.saxon.functions.KeyFn;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.ma.map.HashTrieMap;
import net.sf.saxon.ma.map.MapContains;
import net.sf.saxon.ma.map.MapUntypedContains;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeSetPattern;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.style.XSLTemplate;
import net.sf.saxon.trans.GlobalVariableManager;
import net.sf.saxon.trans.KeyDefinition;
import net.sf.saxon.trans.KeyDefinitionSet;
import net.sf.saxon.trans.KeyManager;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.UnfailingIterator;
import net.sf.saxon.type.AtomicType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.FunctionItemType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.NumericType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.UType;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.CalendarValue;
import net.sf.saxon.value.Cardinality;
import net.sf.saxon.value.SequenceType;

/**
 * Optimizer for Saxon-EE, adding rewrites such as indexing, conversion of filters to key() calls,
 * switch expressions, function inlining, streaming copy, multithreading and byte code generation.
 */

public class OptimizerEE extends Optimizer {

    public OptimizerEE(Configuration config) {
        super(config);
    }

    /**
     * Method to optimize a general comparison.
     * @return the rewritten expression if rewriting has occurred; otherwise the original expression
     * unchanged.
     */

    @Override
    public Expression optimizeGeneralComparison(ExpressionVisitor visitor,
                                                GeneralComparison gc, boolean backwardsCompatible,
                                                ContextItemStaticInfo contextItemType) {
        // GeneralComparisonEE is the form this method produces, so seeing it means the comparison
        // has already been processed. Rewriting it again would loop.
        if (gc instanceof GeneralComparisonEE) {
            // We've been through here already...
            return gc;
        }
        if (gc.getOperator() == Token.EQUALS) {
            Expression lhs = gc.getLhsExpression();
            Expression rhs = gc.getRhsExpression();
            boolean lhsMany = Cardinality.expectsMany(lhs);
            boolean rhsMany = Cardinality.expectsMany(rhs);
            // Rewriting applies only to "=" where at least one side may yield several items.
            // Singleton comparisons keep the base class.
            if (lhsMany || rhsMany) {
                if (isIndexedVariable(lhs)) {
                    return makeIndexTest((VariableReference)lhs, rhs, gc.getAtomicComparer());
                } else if (isIndexedVariable(rhs)) {
                    return makeIndexTest((VariableReference)rhs, lhs, gc.getAtomicComparer());
                } else {
                    // The map rewrite is tried only when there is no collator or the codepoint
                    // collator is used. Other collations always get the GeneralComparisonEE form.
                    if (gc.getAtomicComparer().getCollator() == null ||
                            gc.getAtomicComparer().getCollator() == CodepointCollator.getInstance()) {
                        // Only literal lists of more than 8 items are turned into maps. For
                        // example, a 9-string list becomes a map lookup, while an 8-string list
                        // stays a general comparison. The left literal is examined only when the
                        // right one fails the size test.
                        if (rhs instanceof Literal && ((Literal) rhs).getValue().getLength() > 8) {
                            Expression mapTest = makeMapTest(visitor, lhs, (Literal) rhs, contextItemType);
                            if (mapTest != null) {
                                return mapTest;
                            }
                        } else if (lhs instanceof Literal && ((Literal) lhs).getValue().getLength() > 8) {
                            Expression mapTest = makeMapTest(visitor, rhs, (Literal) lhs, contextItemType);
                            if (mapTest != null) {
                                return mapTest;
                            }
                        }
                    }
                    // We rewrite the expression to avoid repeating this optimization step
                    GeneralComparisonEE gcee = new GeneralComparisonEE(lhs, gc.getOperator(), rhs);
                    // Every setting of the original is carried over, so the replacement evaluates
                    // exactly like the comparison it replaces.
                    gcee.setRetainedStaticContext(gc.getRetainedStaticContext());
                    gcee.setAtomicComparer(gc.getAtomicComparer());
                    gcee.setComparisonCardinality(gc.getComparisonCardinality());
                    gcee.setNeedsRuntimeCheck(gc.needsRuntimeCheck());
                    return gcee;
                }
            }
        }
        return gc;
    }

    /**
     * Only let-bound variables already marked as indexed, and able to hold several items, qualify.
     * Parameters and globals marked indexed are not matched here.
     */
    private static boolean isIndexedVariable(Expression exp) {
        Binding b;
        return exp instanceof VariableReference && (b=((VariableReference) exp).getBinding())
                instanceof LetExpression && ((LetExpression) b).isIndexedVariable()
                && Cardinality.allowsMany(exp.getCardinality());
    }

    private Expression makeIndexTest(VariableReference indexedVar, Expression other,
                                     AtomicComparer comparer) {
        return new IndexedLookupExpression(indexedVar, other, comparer);
    }

    /**
     * Try to rewrite a comparison of the form {@code X = ("a", "b", "c", ...) } as a map expression
     * @param visitor            the expression visitor
     * @param exp                the expression X to be tested
     * @param literal            the literal list
     * @param contextInfo        description of the context in which X is evaluated
     * @return a rewriting, if the rewrite was possible, otherwise null
     */

    private Expression makeMapTest(ExpressionVisitor visitor, Expression exp,
                                   Literal literal, ContextItemStaticInfo contextInfo) {
        try {
            HashTrieMap map = new HashTrieMap(visitor.makeDynamicContext());
            UnfailingIterator iter = literal.getValue().iterate();
            Item item;
            while ((item = iter.next()) != null) {
                // A node or function item in the list abandons the rewrite, because map keys must
                // be atomic.
                if (!(item instanceof AtomicValue)) {
                    return null;
                }
                // Date and time values without a timezone make the match depend on the implicit
                // timezone, so no map is built.
                if (item instanceof CalendarValue && !((CalendarValue) item).hasTimezone()) {
                    // We can't safely do matching on date/time values without a timezone
                    return null;
                }
                // Duplicate literal values collapse into one map key, which does not change the
                // result of an "=" test.
                map = map.addEntry((AtomicValue)item, BooleanValue.TRUE);
            }
            Expression mapExpr;
            // A singleton is looked up directly. Otherwise each item is tested as the context item
            // of a filter, and exists() reports whether any matched.
            if (exp.getCardinality() == StaticProperty.EXACTLY_ONE) {
                mapExpr = IntegratedFunctionLibrary.makeFunctionCall(new MapContains(), new Expression[]{Literal.makeLiteral(map), exp});
            } else {
                // remaining case: exp does not have cardinality exactly-one, so each item is tested
                // as the context item of a filter.
                Expression contains = IntegratedFunctionLibrary.makeFunctionCall(new MapUntypedContains(),
                                                                                 new Expression[]{Literal.makeLiteral(map), new ContextItemExpression()});
                FilterExpression fe = new FilterExpression(exp, contains);
                mapExpr = SystemFunction.makeCall("exists", exp.getRetainedStaticContext(), fe);
            }
            // Unlike the streaming-copy rewrite, this result is type-checked and optimized before
            // it is returned.
            mapExpr = mapExpr.typeCheck(visitor, contextInfo);
            mapExpr = mapExpr.optimize(visitor, contextInfo);
            return mapExpr;

        } catch (XPathException e) {
            // Any failure while building the map gives null, and the caller then falls back to
            // GeneralComparisonEE.
            return null;
        }
    }

    /**
     * Try to optimize a copy of the nodes selected by {@code select}, falling back to a streaming copy
     * if multithreading is allowed.
     *
     * @param select     the expression to be optimized
     * @return an optimized expression; if no optimization is possible, return null
     */
    @Override
    public Expression optimizeCopy(ExpressionVisitor visitor, ContextItemStaticInfo cisi, Expression select)
            throws XPathException {
        // Rewrites from the base optimizer take priority. Streaming copy is only a fallback.
        Expression e = super.optimizeCopy(visitor, cisi, select);
        if (e != null) {
            return e;
        }
        // Streaming copy is attempted only when the configuration allows multithreading.
        if (!config.getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
            return null;
        }
        Expression result = optimizeStreamingCopy(visitor, cisi, select);
        if (result != null) {
            ExpressionTool.copyLocationInfo(select, result);
            trace("Using streaming copy");
        }
        return result;
    }

    /**
     * Try to optimize a copy of the nodes selected by a path expression starting with doc() or
     * document() by streaming the document and taking snapshots of the selected nodes.
     *
     * @param select     the expression to be optimized
     * @return an optimized expression; if no optimization is possible, return null. The expression will
     * not have been type-checked.
     */

    private Expression optimizeStreamingCopy(ExpressionVisitor visitor, ContextItemStaticInfo cisi, Expression select)
            throws XPathException {
        if (!(select instanceof SlashExpression)) {
            // A document sorter here means the path could not be shown to be in document order, so
            // it cannot be streamed.
            if (select instanceof DocumentSorter) {
                trace("Cannot use streaming copy: expression is not provably in document order");
            } else {
                trace("Cannot use streaming copy: not a path expression");
            }
            return null;
        }
        TypeHierarchy th = getConfiguration().getTypeHierarchy();
        SlashExpression pexp = (SlashExpression)select;
        Expression start = pexp.getFirstStep();
        if (!(start.isCallOn(Doc.class) || start.isCallOn(DocumentFn.class))) {
            trace("Cannot use streaming copy: path must start with call on doc() or document()");
            return null;
        }
        SystemFunctionCall documentExp = (SystemFunctionCall)start;
        Expression rest = pexp.getRemainingSteps();
        Expression filter = Literal.makeLiteral(BooleanValue.TRUE);
        // Unions inside the path are lifted first. For example, doc(u)/a/(b|c) becomes doc(u)/a/b
        // | doc(u)/a/c, so each branch can be checked below on its own.
        if (rest instanceof SlashExpression) {
            rest = promoteUnion((SlashExpression) rest);
        }
        if (rest instanceof VennExpression) {
            // Look at all the components of the union
            Set<Expression> components = new HashSet<Expression>();
            ((VennExpression)rest).gatherComponents(Token.UNION, components);
            for (Expression exp : components) {
                ItemType type = exp.getItemType();
                // Every union branch must deliver only elements or only attributes, otherwise
                // snapshot() is not relied on. Different branches may differ, one elements and
                // another attributes.
                if (!th.isSubType(type, NodeKindTest.ELEMENT) && !th.isSubType(type, NodeKindTest.ATTRIBUTE)) {
                    // Cannot rely on snapshot() in this case
                    trace("Cannot use streaming copy: each component of union must return elements or attributes");
                    return null;
                }
            }
        } else {
            ItemType type = select.getItemType();
            if (!th.isSubType(type, NodeKindTest.ELEMENT) && !th.isSubType(type, NodeKindTest.ATTRIBUTE)) {
                trace("Cannot use streaming copy: must be either all-elements or all-attributes");
                return null;
            }
        }
        // Predicates are peeled off step by step and collected into one conjunction, starting from
        // a constant true. Peeling stops once the remaining expression is neither a filter nor a
        // path that converts to one.
        while (true) {
            FilterExpression fexp = null;
            if (rest instanceof FilterExpression) {
                fexp = (FilterExpression)rest;
            } else if (rest instanceof SlashExpression) {
                fexp = convertToFilterExpression((SlashExpression) rest, config.getTypeHierarchy());
            }
            if (fexp == null) {
                break;
            }
            Expression nextFilter = fexp.getFilter();
            // The streamed document is filtered node by node, so each predicate may only look
            // inside the subtree of the node being tested.
            if (!nextFilter.isSubtreeExpression()) {
                trace("Cannot use streaming copy: filter looks outside subtree");
                return null;
            }
            filter = new AndExpression(filter, nextFilter);
            rest = fexp.getSelectExpression();
        }
        Expression snap = SystemFunction.makeCall("snapshot", select.getRetainedStaticContext(), rest);
        // When no predicate was found, the filter is still the constant true and no filter is
        // added.
        if (!Literal.isConstantBoolean(filter, true)) {
            snap = new FilterExpression(snap, filter);
        }
        StreamInstr stream = new StreamInstr(new ContextItemExpression(), snap, 4,
                                             null, Collections.EMPTY_LIST);
        Expression streamed = stream.optimize(visitor, cisi);
        // The first argument of doc() or document() becomes the for-each select, so each document
        // is streamed in turn, with the stream reading its context item. As the javadoc says, the
        // result is not type-checked here.
        return new ForEach(documentExp.getArg(0), streamed);
    }

    /**
     * We add explicit operations to copy nodes where necessary
     *
     * @param parent the parent of the operand, the expression whose operands are to be checked
     *               for the need to make nodes copies explicit
     * @param child    the operand, or the child of the operand
     * @throws XPathException if static errors are found
     */

    @Override
    public void makeCopyOperationsExplicit(Expression parent, Operand child) throws XPathException {
        Expression c = child.getChildExpression();
        // Atomic values and function items never need copying on account of the special-property
        // bit tested below.
        boolean atomic = (c.getItemType() instanceof AtomicType || c.getItemType() instanceof FunctionItemType);

        // by default, no action needed

        boolean replace = false;
        if (c instanceof ContextItemExpression) {
            replace = true;
        }
        if (!atomic && (c.getSpecialProperties() & 0x100000) != 0) {
            replace = true;
        }

        // But on-empty and on-non-empty expressions are never wrapped in a copy

        if (c instanceof OnEmptyExpr || c instanceof OnNonEmptyExpr) {
            replace = false;
        }

        if (replace) {
            CopyOf copy = new CopyOf(
                    c, true, 3, null, false);
            child.setChildExpression(copy);
        } else if (c instanceof SimpleStepExpression) {
            return;
        } else if (c instanceof Fork) {
            return;
        } else {

            // The search continues only through operands that pass their items through unchanged.
            // Other operands are left alone.
            for (Operand action : c.operands()) {
                if (action.getOperandRole().getUsage() == OperandUsage.TRANSMISSION) {
                    makeCopyOperationsExplicit(c, action);
                }
            }
        }
    }

    @Override
    public void checkStreamability(XSLTemplate sourceTemplate, TemplateRule compiledTemplate) throws XPathException {
        if (compiledTemplate.isDeclaredStreamable()) {
            List<String> reasons = new ArrayList<String>();
            int streamabilityRules = getConfiguration().getStreamability();
            boolean actuallyStreamable;
            // Setting 0 disables streaming entirely, so every declared-streamable template fails
            // the check.
            if (streamabilityRules == 0) {
                reasons.add("Streaming is disabled for this Saxon Configuration");
                actuallyStreamable = false;
            } else {
                // Only setting 2 lets Saxon extensions count toward streamability.
                boolean allowExtensions = streamabilityRules == 2;
                actuallyStreamable = compiledTemplate.isActuallyStreamable(allowExtensions, reasons);
                if (!actuallyStreamable && !allowExtensions) {
                    // Streamability data from the first analysis is cleared before the check is
                    // repeated with extensions allowed. The reasons from that second run are
                    // discarded, and at most one extra line is added to the message.
                    compiledTemplate.getBody().clearStreamabilityData();
                    if (compiledTemplate.isActuallyStreamable(true, new ArrayList<String>())) {
                        reasons.add("Template would be streamable if Saxon extensions were enabled");
                    }
                }
            }
            if (!actuallyStreamable) {
                boolean fallback = getConfiguration().getBooleanProperty("http://saxon.sf.net/feature/streamingFallback");
                String message = "Template rule is declared streamable but it does not satisfy the streamability rules. ";
                for (String reason : reasons) {
                    message += "\n  * " + reason;
                }
                // The error keeps the message as built so far. The fallback line is added only to
                // the warning text.
                XPathException err = new XPathException(message);
                err.setErrorCode("XTSE3430");
                err.setLocator(sourceTemplate);
                if (fallback) {
                    message += "\n  * Falling back to non-streaming implementation";
                    sourceTemplate.getStaticContext().issueWarning(message, sourceTemplate);
                    // With fallback enabled, the template is from then on compiled as not
                    // streamable, and no error is raised.
                    compiledTemplate.setDeclaredStreamable(false);
                } else {
                    throw err;
                }
            }
        }
    }

    @Override
    public Expression optimizeForExpressionForStreaming(ForExpression expr) throws XPathException {
        Expression e2 = Streamability.rewriteForExpressionAsMappingExpression(expr);
        if (e2 != null) {
            return e2;
        }
        return expr;
    }

    @Override
    public Expression optimizeQuantifiedExpressionForStreaming(QuantifiedExpression expr)
            throws XPathException {
        // This returns null when no rewrite applies, whereas the for-expression variant returns
        // its input.
        return Streamability.rewriteQuantifiedExpressionAsFilterExpression(expr);
    }

    /**
     * Move a union out of a path expression.
     *
     * @param path a path expression of the form A/(B|C)
     * @return a rewritten expression of the form A/B | A/C, or the original path if it contains no union
     */

    private static Expression promoteUnion(SlashExpression path) {
        Expression start = path.getFirstStep();
        Expression rest = path.getRemainingSteps();
        // Nested paths are processed first, so a union deep in the tail is lifted before this
        // level is examined.
        if (rest instanceof SlashExpression) {
            rest = promoteUnion((SlashExpression)rest);
        }

        List<Expression> operands = new ArrayList<Expression>(3);
        gatherUnionOperands(rest, operands);
        // With fewer than two union operands there is nothing to lift, and the path is returned
        // unchanged, not a copy.
        if (operands.size() < 2) {
            return path;
        } else {
            // The first branch reuses the original start step. Each later branch gets its own
            // copy, so no subtree is shared between branches.
            Expression p = ExpressionTool.makePathExpression(start, operands.get(0), false);
            for (int i = 1; i < operands.size(); i++) {
                p = new VennExpression(
                        p, Token.UNION, ExpressionTool.makePathExpression(start.copy(new RebindingMap()), operands.get(i), false));
            }
            return p;
        }

    }

    private static void gatherUnionOperands(Expression exp, List<Expression> list) {
        // Nested unions are flattened left to right. Intersect and except are kept whole as single
        // operands.
        if (exp instanceof VennExpression && ((VennExpression) exp).getOperator() == Token.UNION) {
            VennExpression ve = (VennExpression) exp;
            gatherUnionOperands(ve.getLhsExpression(), list);
            gatherUnionOperands(ve.getRhsExpression(), list);
        } else {
            list.add(exp);
        }
    }

    /**
     * Try to convert a path expression into a call of the key() function
     * @param pathExp the path expression
     * @param visitor an expression visitor
     * @return the expression converted to a call of the key() function if this can be done and if it is considered
     *         efficient; return null if no conversion has taken place.
     */

    @Override
    public Expression convertPathExpressionToKey(SlashExpression pathExp, ExpressionVisitor visitor) throws XPathException {
        TypeHierarchy th = getConfiguration().getTypeHierarchy();
        // Work is done on a copy, so a failed conversion leaves pathExp untouched. A null result
        // means the path could not be made absolute.
        SlashExpression p = pathExp.copy(new RebindingMap()).tryToMakeAbsolute();
        if (p != null) {
            Expression match = p.getRemainingSteps();
            FilterExpression f = null;
            if (match instanceof FilterExpression) {
                f = (FilterExpression) match;
                if (f.getFilter() instanceof BooleanExpression) {
                    f = expandComplexFilter(f.getSelectExpression(), f.getFilter());
                }
            } else if (match instanceof SlashExpression) {
                f = convertToFilterExpression((SlashExpression)match, th);
            }
            if (f != null) {
                return convertFilterExpressionToKey(f, visitor, p.getFirstStep());
            }
        }
        return null;
    }


    /**
     * Try creating an indexed variable in the case where we have an indexable filter expression
     * We know that this is an indexable expression $x[. relop value], $x/path[. relop value] or $x[path = value]
     */

    @Override
    public Expression tryIndexedFilter(FilterExpression f, ExpressionVisitor visitor, boolean indexFirstOperand, boolean contextIsDoc) {
        try {
            // A key() call is preferred. An indexed variable is tried only when no key can be
            // made.
            Expression k = tryToConvertFilterExpressionToKey(f, visitor, contextIsDoc);
            if (k != null) {
                return k;
            }
            // The key attempt can attach subexpressions of f to new parents, so f's parent
            // pointers are reset before it is used again.
            f.restoreParentPointers();
            if (!(f.getSelectExpression() instanceof VariableReference)) {
                return f;
            }
            Binding binding = ((VariableReference) f.getSelectExpression()).getBinding();
            // Indexing pays off only when the filter is re-evaluated for each item of an enclosing
            // loop.
            if (binding instanceof LetExpression &&
                    ExpressionTool.isLoopingSubexpression(f, (LetExpression) binding)) {
                // We're evaluating this expression for each item in a loop, e.g. $x//item[price = 45]
                // Make this variable indexed
                ((LetExpression) binding).setIndexedVariable();
                return new IndexedFilterExpression((VariableReference) f.getSelectExpression(),
                        (ComparisonExpression) f.getFilter(), indexFirstOperand);
            } else if (binding instanceof UserFunctionParameter &&
                    ExpressionTool.isLoopingSubexpression(f, null)) {
                // We're evaluating this expression for each item in a loop, e.g. $x//item[price = 45]
                // Make this variable indexed
                ((UserFunctionParameter) binding).setIndexedVariable(true);
                return new IndexedFilterExpression((VariableReference) f.getSelectExpression(),
                        (ComparisonExpression) f.getFilter(), indexFirstOperand);
            } else if (binding instanceof GlobalVariable && !(binding instanceof GlobalParam)) {
                // Index globals only if they are not modifiable using xsl:param
                ((GlobalVariable)binding).setIndexedVariable();
                return new IndexedFilterExpression((VariableReference) f.getSelectExpression(),
                        (ComparisonExpression) f.getFilter(), indexFirstOperand);
            } else {
                return f;
            }
        } catch (XPathException e) {
            // drop through
        }
        return f;
    }


    /**
     * Try a path expression of the form $x/abc/def[filter] as a call on key()
     *
     * @return the equivalent call in optimized form, or null if no conversion is possible
     */
    private Expression tryToConvertFilterExpressionToKey(
            FilterExpression f, ExpressionVisitor visitor, boolean contextIsDoc)
            throws XPathException {
        // Look through variable references, document sorters and non-indexable filters
        // to find the underlying path expression
        Expression base = f.getSelectExpression();
        while (!(base instanceof SlashExpression)) {
            if (base instanceof AxisExpression) {
                if (contextIsDoc) {
                    // A bare axis step is rooted at the document only when the context is known to
                    // be a document. Otherwise the loop ends on a non-path expression and null is
                    // returned.
                    base = new SlashExpression(new RootExpression(), base);
                    ExpressionTool.copyLocationInfo(f, base);
                }
                break;
            } else if (base instanceof VariableReference) {
                Binding b = ((VariableReference) base).getBinding();
                if (b instanceof LetExpression) {
                    // A let-bound variable is replaced by its bound expression. Any other kind of
                    // binding ends the search.
                    base = ((LetExpression) b).getSequence();
                } else {
                    return null;
                }
            } else if (base instanceof DocumentSorter) {
                base = ((DocumentSorter) base).getBaseExpression();
            } else if (base instanceof FilterExpression) {
                FilterExpression baseF = (FilterExpression) base;
                // An inner filter that is neither positional nor indexable is moved outward, so
                // that E[A][B] becomes E[B][A]. That lets the outer predicate B be tried as a key
                // directly against E. The swap keeps the meaning only because A is not positional.
                if (!baseF.isFilterIsPositional() && isIndexableFilter(baseF.getFilter()) == 0) {
                    // if the inner expression is not itself indexable, push the outer expression
                    // inside the inner one
                    Expression ffs = baseF.getSelectExpression();
                    Expression ff = baseF.getFilter();
                    FilterExpression fe2 = new FilterExpression(ffs.copy(new RebindingMap()), f.getFilter().copy(new RebindingMap()));
                    FilterExpression fe3 = new FilterExpression(fe2, ff);
                    return tryToConvertFilterExpressionToKey(fe3, visitor, contextIsDoc);
                } else {
                    return null;
                }
            } else {
                return null;
            }
        }

        TypeHierarchy th = getConfiguration().getTypeHierarchy();
        if (base instanceof SlashExpression) {
            SlashExpression path = (SlashExpression) base;
            SlashExpression p = path.tryToMakeAbsolute();
            if (p == null) {
                return null;
            }
            Expression doc = p.getFirstStep();
            // The rooted path must start at a document node, since key() searches within a
            // document.
            if (!th.isSubType(doc.getItemType(), NodeKindTest.DOCUMENT)) {
                return null;
            }
            return convertFilterExpressionToKey(f, visitor, doc);
        }
        return null;
    }


    /**
     * Try to convert a filter expression of the form E[k = v] into a call on key()
     *
     * @param f       the filter expression
     * @param visitor an expression visitor
     * @param doc     an expression that returns the document node in which the search takes place
     * @return the equivalent key() expression, or null if optimization was not possible
     */
    private Expression convertFilterExpressionToKey(FilterExpression f, ExpressionVisitor visitor, Expression doc) {
        // If the filter expression is a BooleanExpression, convert it to a nested sequence of FilterExpressions
        if (f.getFilter() instanceof BooleanExpression) {
            f = expandComplexFilter(f.getSelectExpression(), f.getFilter());
        }
        TypeHierarchy th = getConfiguration().getTypeHierarchy();
        RetainedStaticContext rsc = f.getRetainedStaticContext();
        int indexableFlag = isIndexableFilter(f.getFilter());
        // With no indexable predicate, the inner predicate of E[A][B] is tried instead, unless the
        // outer one is positional.
        if (indexableFlag == 0) {
            // Try indexing the inner expression
            if (f.isPositional(th)) {
                return null;
            }
            return tryConvertingInnerPredicate(f, visitor, doc);
        }
        boolean indexFirstOperand = indexableFlag > 0;
        // Rewrite the filter expression E[k=v] as a key() call
        Expression path = f.getSelectExpression().copy(new RebindingMap());
        // A path with dependencies outside the mask tested here cannot be a key pattern, so only
        // the inner predicate is tried.
        if ((path.getDependencies() & ~0x412) != 0) {
            return tryConvertingInnerPredicate(f, visitor, doc);
        }

        // If the document expression depends on the focus, the path is re-rooted at the root of
        // the context node, so the key pattern does not depend on doc.
        if (path instanceof SlashExpression && !(doc instanceof RootExpression)) {
            if ((doc.getDependencies() & StaticProperty.DEPENDS_ON_FOCUS) != 0) {
                path = new SlashExpression(new RootExpression(), ((SlashExpression) path).getRemainingSteps());
            }
        }

        ComparisonExpression fc = (ComparisonExpression) f.getFilter().copy(new RebindingMap());
        // The sign from isIndexableFilter decides which operand becomes the key's "use" expression
        // and which supplies the value to look up.
        Expression use = indexFirstOperand ? fc.getLhsExpression() : fc.getRhsExpression();
        Expression value = indexFirstOperand ? fc.getRhsExpression() : fc.getLhsExpression();
        if ((use.getDependencies() & ~0x402) != 0) {
            // the "use" expression (i.e. the one that identifies the key) must not depend on local or global variables
            return null;
        }
        int props = path.getSpecialProperties();
        // Both of the tested path properties are required, otherwise no key is created.
        if ((props & StaticProperty.NON_CREATIVE) == 0 || (props & StaticProperty.CONTEXT_DOCUMENT_NODESET) == 0) {
            return null;
        }

        if ((props & StaticProperty.ORDERED_NODESET) == 0) {
            DocumentSorter sorter = new DocumentSorter(path);
            ExpressionTool.copyLocationInfo(path, sorter);
            path = sorter;
        }

        NodeSetPattern pathFinder = new NodeSetPattern(path);
        ItemType useType = use.getItemType();
        // Non-atomic key values are atomized first. A resulting type marked as external is not
        // indexed.
        if (!useType.isPlainType()) {
            try {
                use = Atomizer.makeAtomizer(use).simplify();
            } catch (XPathException e) {
                return null;
            }
            ExpressionTool.copyLocationInfo(f, use);
            useType = use.getItemType();
            if (((AtomicType)useType).isExternalType()) {
                return null;
            }
        }

        // If the comparison converts untypedAtomic to the other operand's type, the key values or
        // lookup values are converted the same way, so lookups agree with the original comparison.
        boolean convertUntypedToOther = fc.convertsUntypedToOther();
        if (convertUntypedToOther) {
            ItemType valueType = value.getItemType().getAtomizedItemType();
            if (useType.equals(BuiltInAtomicType.ANY_ATOMIC) && valueType.equals(BuiltInAtomicType.ANY_ATOMIC)) {
                // no action
            } else if ((useType.equals(BuiltInAtomicType.ANY_ATOMIC) ||
                    useType.equals(BuiltInAtomicType.UNTYPED_ATOMIC)) &&
                    !valueType.equals(BuiltInAtomicType.UNTYPED_ATOMIC) &&
                    !th.isSubType(valueType, BuiltInAtomicType.STRING) &&
                    !th.isSubType(valueType, BuiltInAtomicType.ANY_ATOMIC)) {
                AtomicType targetType = (AtomicType)valueType;
                // Numeric targets are widened to xs:double. For example, if the lookup value is
                // xs:integer, untyped key values are converted to xs:double, so 45 and 45.0 meet
                // in the index.
                if (th.isSubType(targetType, NumericType.getInstance())) {
                    targetType = BuiltInAtomicType.DOUBLE;
                }
                use = new AtomicSequenceConverter(use, targetType);
                ((AtomicSequenceConverter) use).allocateConverter(config, false);
            } else if ((valueType.equals(BuiltInAtomicType.ANY_ATOMIC) ||
                    valueType.equals(BuiltInAtomicType.UNTYPED_ATOMIC)) &&
                    !useType.equals(BuiltInAtomicType.UNTYPED_ATOMIC) &&
                    !th.isSubType(useType, BuiltInAtomicType.STRING) &&
                    !th.isSubType(valueType, BuiltInAtomicType.ANY_ATOMIC)) {
                AtomicType targetType = (AtomicType)valueType;
                if (th.isSubType(targetType, NumericType.getInstance())) {
                    targetType = BuiltInAtomicType.DOUBLE;
                }
                value = new AtomicSequenceConverter(value, targetType);
                ((AtomicSequenceConverter) value).allocateConverter(config, false);
            }
        }


        StaticContext env = visitor.getStaticContext();
        String defaultCollationName = env.getDefaultCollationName();
        KeyManager keyManager = env.getKeyManager();
        KeyDefinitionSet keySet;

        // An existing key definition with the same pattern, use expression and collation is
        // reused. Repeated rewrites therefore do not multiply indexes.
        keySet = keyManager.findKeyDefinition(pathFinder, use, defaultCollationName);
        StructuredQName keyName;

        if (keySet == null) {
            Configuration config = getConfiguration();
            SlotManager slotManager = config.makeSlotManager();
            // Slots for the use expression are numbered after those of the pattern, in one shared
            // frame, so the two do not overlap.
            int slots = ExpressionTool.allocateSlots(pathFinder.getSelectionExpression(), 0, slotManager);
            ExpressionTool.allocateSlots(use, slots, slotManager);

            StringCollator collator;
            try {
                collator = config.getCollation(defaultCollationName);
            } catch (XPathException e) {
                return null;
            }

            // Generated key names count upward from 100. With three key definitions already
            // registered, the new key is named kk103.
            keyName = new StructuredQName("saxon", NamespaceConstant.SAXON,
                    "kk" + (100 + env.getKeyManager().getNumberOfKeyDefinitions()));
            SymbolicName symbolicName = new SymbolicName(165, keyName);
            KeyDefinition key = new KeyDefinition(symbolicName, pathFinder, use, defaultCollationName, collator);
            key.setPackageData(f.getPackageData());
            key.setIndexedItemType((BuiltInAtomicType) useType.getPrimitiveItemType());
            key.setConvertUntypedToOther(convertUntypedToOther);
            key.setStackFrameMap(slotManager);
            // A filter written as a value comparison (eq) makes the key compare strictly, keeping
            // the value-comparison semantics.
            if (f.getFilter() instanceof ValueComparison) {
                key.setStrictComparison(true);
            }
            try {
                env.getKeyManager().addKeyDefinition(keyName, key, true, getConfiguration());
            } catch (XPathException err) {
                throw new AssertionError(err);    // won't happen
            }
            keySet = keyManager.getKeyDefinitionSet(keyName);
        } else {
            keyName = keySet.getKeyName();
        }

        Expression call;
        // When doc can be absent or repeated, the key() call is evaluated once per document inside
        // a for-expression bound to each document.
        if (doc.getCardinality() != StaticProperty.EXACTLY_ONE) {
            // doc may be multi-valued, so the key() call is made once per document
            ForExpression forExp = new ForExpression();
            forExp.setRequiredType(SequenceType.makeSequenceType(doc.getItemType(), doc.getCardinality()));
            forExp.setVariableQName(new StructuredQName("vv", NamespaceConstant.SAXON_GENERATED_VARIABLE,
                    "dd" + forExp.hashCode()));
            Expression docs = doc;
            if ((docs.getSpecialProperties() & StaticProperty.ORDERED_NODESET) == 0) {
                docs = new DocumentSorter(docs);
            }
            forExp.setSequence(docs);
            LocalVariableReference docVar = new LocalVariableReference(forExp);
            call = KeyFn.internalKeyCall(keyManager, keySet, keyName.getEQName(), value, docVar, rsc);
            forExp.setAction(call);
            call = forExp;
        } else {
            call = KeyFn.internalKeyCall(keyManager, keySet, keyName.getEQName(), value, doc, rsc);
        }
        ExpressionTool.copyLocationInfo(f, call);
        trace("Replaced filter expression with call to key function: ", call);

        return call;
    }

    /**
     * Try further to convert an inner predicate of an expression of the form pathExp[A][B] into
     * a path expression that uses the key() function: that is, return KeyCall[B], where KeyCall
     * represents an expression of the form key(keyname, v, E)
     * @param f the filter expression
     * @param visitor the expression visitor
     * @param doc an expression that identifies the containing document
     * @return the rewritten filter expression if tests are satisfied, otherwise null
     */

    private Expression tryConvertingInnerPredicate(FilterExpression f, ExpressionVisitor visitor, Expression doc) {
        Expression base = f.getSelectExpression();
        if (base instanceof FilterExpression) {
            Expression pred = f.getFilter();
            Expression k = convertFilterExpressionToKey((FilterExpression)base, visitor, doc);
            if (k != null) {
                // The result is key(...)[B]: the inner predicate becomes the key lookup and the
                // outer one is kept as a filter.
                FilterExpression kf = new FilterExpression(k, pred);
                ExpressionTool.copyLocationInfo(f, kf);
                return kf;
            }
        }
        return null;
    }


    /**
     * Convert a path expression of the form {@code a/b/c[predicate]}
     * to a filter expression of the form {@code (a/b/c)[predicate]}
     *
     * @param pathExp the path expression
     * @param th      type hierarchy cache
     * @return the equivalent filter expression representation, or null if the conversion
     * fails in this case.
     * @throws net.sf.saxon.trans.XPathException should not happen
     */
    @Override
    public FilterExpression convertToFilterExpression(SlashExpression pathExp, TypeHierarchy th)
            throws XPathException {
        Expression head = pathExp.getFirstStep();
        Expression tail = pathExp.getRemainingSteps();
        List<Expression> path = new ArrayList<Expression>(3);
        path.add(head);
        while (tail instanceof SlashExpression) {
            head = ((SlashExpression)tail).getFirstStep();
            path.add(head);
            tail = ((SlashExpression)tail).getRemainingSteps();
        }
        // The last step must be a filter that is not positional. Moving a positional predicate
        // outward changes its meaning: a/b[1] picks the first b of each a, while (a/b)[1] picks
        // only one node overall.
        if (!(tail instanceof FilterExpression && !((FilterExpression)tail).isPositional(th))) {
            return null;
        }
        Expression predicate = ((FilterExpression)tail).getFilter();
        Expression last = ((FilterExpression)tail).getSelectExpression();
        // If the filtered step is itself a filter, the rebuilt path gets one more pass so that a
        // second predicate is also lifted.
        boolean repeat = last instanceof FilterExpression;
        for (int i = path.size() - 1; i >= 0; i--) {
            // Steps are rebuilt from last to first onto the filtered tail. For example, a/b/c[p]
            // becomes the path a/b/c with p held apart for the outer filter.
            last = ExpressionTool.makePathExpression(path.get(i), last, false);
            ExpressionTool.copyLocationInfo(pathExp, last);
        }
        if (last instanceof SlashExpression && repeat) {
            FilterExpression e = convertToFilterExpression((SlashExpression)last, th);
            if (e != null) {
                last = e;
            }
        }
        if (predicate instanceof BooleanExpression) {
            return expandComplexFilter(last, predicate);
        }
        FilterExpression fe = new FilterExpression(last, predicate);
        ExpressionTool.copyLocationInfo(pathExp, fe);
        trace("Moved predicate to outer level of path expression: ", fe);
        return fe;
    }

    /**
     * Take a filter expression where the filter expression is an AndExpression, such that A[B1 and B2 and B3]
     * is rewritten as ((A[B1])[B2])[B3]
     * @param base Expression corresponding to A
     * @param predicate Expression corresponding to B
     * @return Expression with this re-writing, if applicable.
     */

    private FilterExpression expandComplexFilter(Expression base, Expression predicate) {
        List<Expression> list = new ArrayList<Expression>(4);
        BooleanExpression.listAndComponents(predicate, list);
        for (Expression exp : list) {
            // Each conjunct wraps the previous result, so A[B1 and B2 and B3] becomes
            // A[B1][B2][B3], with B1 innermost and the original left-to-right order kept.
            FilterExpression fe = new FilterExpression(base, exp);
            ExpressionTool.copyLocationInfo(base, fe);
            base = fe;
        }
        trace("Split composite predicate into multiple predicates: ", base);
        return (FilterExpression)base;
    }

    /**
     * Determine whether a filter qualifies for indexing
     *
     * @param filter the filter condition
     * @return +1 if the filter qualifies for indexing (with the indexed value as the LHS of a comparison)
     * -1 if the filter qualifies for indexing (with the indexed value as the RHS of a comparison)
     * 0 otherwise
     */
    @Override
    public int isIndexableFilter(Expression filter) {
        // Only comparisons whose singleton operator is equality can become key lookups. Ordering
        // comparisons always give 0.
        if (filter instanceof ComparisonExpression && ((ComparisonExpression)filter).getSingletonOperator() == Token.FEQ) {
            return isIndexableComparison((ComparisonExpression) filter);
        } else {
            return 0;
        }
    }

    private static int isIndexableComparison(ComparisonExpression filter) {
        if (filter instanceof GeneralComparison10) {
            // The static and dynamic analysis get too hard.
            return 0;
        }
        Expression op0 = filter.getLhsExpression();
        Expression op1 = filter.getRhsExpression();
        boolean d0f = ExpressionTool.dependsOnFocus(op0);
        boolean d0v = (op0.getDependencies() & StaticProperty.DEPENDS_ON_LOCAL_VARIABLES) != 0;
        boolean d1f = ExpressionTool.dependsOnFocus(op1);
        boolean d1v = (op1.getDependencies() & StaticProperty.DEPENDS_ON_LOCAL_VARIABLES) != 0;
        // For item[price = $p] the left side depends on the focus and the right does not, so the
        // result is +1 with price as the key. [$p = price] gives -1. [price = @cost] gives 0,
        // because both sides depend on the focus.
        if (d0f && !d1f && !d0v) {
            return +1;
        } else if (d1f && !d0f && !d1v) {
            return -1;
        } else {
            return 0;
        }
    }


    /**
     * Make a sequence that contains an index to its contents
     * @param iter the sequence to be indexed
     * @return an indexedValue that supports lookup by value
     * @throws net.sf.saxon.trans.XPathException if the iterator fails
     */

    @Override
    public Sequence makeIndexedValue(SequenceIterator iter) throws XPathException {
        return new IndexedValue(iter);
    }

    /**
     * Given a document sorter applied to a path expression, avoid the sort if the head of the path
     * selects at most one item and the steps are in document order, or make the sort conditional
     * on the head (a variable reference) selecting more than one item.
     * @param sorter the document sorter or other expression
     * @param path the path expression on which sorting has been applied
     * @return the path expression without sorting, a ConditionalSorter, or the original sorter
     */
    @Override
    public Expression makeConditionalDocumentSorter(DocumentSorter sorter, SlashExpression path)
            throws XPathException {
        Expression head = path.getFirstStep();
        Expression h2 = head;
        // A node-type check around the head does not change how many items it yields, so its base
        // expression is used for the cardinality test. The copy made below still includes the
        // check.
        if (head instanceof ItemChecker && ((ItemChecker)head).getRequiredType() instanceof NodeTest) {
            h2 = ((ItemChecker) head).getBaseExpression();
        }
        Expression steps = path.getRemainingSteps();
        int stepProps = steps.getSpecialProperties();
        // If the head yields at most one item and the remaining steps carry the tested property,
        // the sort is dropped entirely.
        if (!Cardinality.allowsMany(h2.getCardinality()) && (stepProps & StaticProperty.ORDERED_NODESET) != 0) {
            return path;
        } else if (h2 instanceof VariableReference && (stepProps & StaticProperty.ORDERED_NODESET) != 0) {

            Expression ref = head.copy(new RebindingMap());
            // sort only if the variable holds more than one item
            TailExpression tailExp = new TailExpression(ref, 2);
            Expression exists = SystemFunction.makeCall(
                    "exists", sorter.getRetainedStaticContext(), tailExp);
            return new ConditionalSorter(exists, sorter);
        } else {
            return sorter;
        }
    }

    /**
     * If the supplied function call is eligible for inlining, do the inlining
     * @param functionCall the function call in question
     * @param visitor the expression visitor
     * @param contextItemType the type of this context item
     * @return the expanded function call if inlining took place, otherwise the original function
     * call unchanged
     */

    @Override
    public Expression tryInlineFunctionCall(UserFunctionCall functionCall, ExpressionVisitor visitor, ContextItemStaticInfo contextItemType) {
        UserFunction function = functionCall.getFunction();
        // A null Boolean means the decision has not been made yet. Once computed it is cached on
        // the function and reused for every later call.
        Boolean b = function.isInlineable();
        boolean isInlineable;
        if (b == null) {
            // A function with no body is left as a call, and nothing is cached, so the test is
            // repeated on the next call.
            if (function.getBody() == null) {
                return functionCall;
            }
            List<UserFunction> calledFunctions = new ArrayList<UserFunction>(10);
            ExpressionTool.gatherCalledFunctions(function.getBody(), calledFunctions);
            // The function is inlined only if it calls no user functions (this also rules out
            // recursion), does not change the XSLT context, has a body of at most 15 nodes, is not
            // a memo function, and does not depend on the focus.
            isInlineable = calledFunctions.isEmpty() &&
                    !ExpressionTool.changesXsltContext(function.getBody()) &&
                    ExpressionTool.expressionSize(function.getBody()) <= 15 &&
                    !function.isMemoFunction() &&
                    !ExpressionTool.dependsOnFocus(function.getBody());
            function.setInlineable(isInlineable);

        } else {
            isInlineable = b.booleanValue();
        }

        if (isInlineable) {
            Expression newBody = function.getBody().copy(new RebindingMap());
            newBody.setRetainedStaticContext(function.getRetainedStaticContext());
            UserFunctionParameter[] params = function.getParameterDefinitions();
            // Parameters are wrapped from last to first, so the first parameter's let ends up
            // outermost. For example, f(x, y) becomes "let $p1 := x return let $p2 := y return
            // body", matching argument order.
            for (int p = params.length - 1; p >= 0; p--) {
                UserFunctionParameter param = params[p];
                LetExpression let = new LetExpression();
                let.setRequiredType(param.getRequiredType());
                let.setVariableQName(param.getVariableQName());
                let.setSequence(functionCall.getArg(p).copy(new RebindingMap()));
                let.setAction(newBody);
                // References in the copied body still point at the parameter until they are
                // rebound here to the new let. Without this step the inlined body would read an
                // unbound parameter.
                ExpressionTool.rebindVariableReferences(newBody, param, let);
                newBody = let;
            }
            try {
                StructuredQName fName = function.getFunctionName();
                trace("Moved function " + (fName == null ? "(anonymous)" : fName.getDisplayName()) + " inline: ", newBody);
                newBody = newBody.simplify();
                newBody = newBody.typeCheck(visitor, contextItemType);
                newBody = ExpressionTool.optimizeComponentBody(newBody, null, visitor, contextItemType, true);
                if (function.getDeterminism() != UserFunction.Determinism.PROACTIVE) {
                    newBody.setStaticProperty(StaticProperty.NON_CREATIVE);
                }
                return newBody;
            } catch (XPathException e) {
                // If the inlined form fails to compile, the call is kept, but the function stays
                // marked as inlineable.
                return functionCall;
            }
        } else {
            return functionCall;
        }
    }


    /**
     * Transform a choose expression as follows if possible:
     * <pre>
     * xsl:choose
     * <xsl:when test='N = "abc"'>...</xsl:when>
     * <xsl:when test='N = "def"'>...</xsl:when>
     * <xsl:when test='N = "rst"'>...</xsl:when>
     * ........
     * </pre>
     * can be treated as an indexed switch
     * @param choose the original Choose expression
     * @return the optimized expression if successful, null if the index cannot be built,
     * otherwise the original expression
     */

    @Override
    public Expression trySwitch(Choose choose) {
        // Choices with fewer than four branches are left alone. For example, three xsl:when
        // branches stay a Choose.
        if (choose.getNumberOfConditions() < 4) {
            return choose;
        }
        SwitchExpression.SwitchCaseInfo switchCaseInfo = new SwitchExpression.SwitchCaseInfo();
        switchCaseInfo.commonlhs = null;
        switchCaseInfo.commontype = null;
        switchCaseInfo.index = new HashMap<>(choose.getNumberOfConditions());
        String defaultCollation = choose.getRetainedStaticContext().getDefaultCollationName();
        try {
            switchCaseInfo.collation = getConfiguration().getCollation(defaultCollation);
        } catch (XPathException e) {
            return choose;
        }
        // With no otherwise branch, a value that matches nothing yields the empty sequence, as the
        // original Choose would.
        switchCaseInfo.defaultAction = Literal.makeEmptySequence();

        int size = choose.getNumberOfConditions();
        for (int c = 0; c < size; c++) {
            Expression condition = choose.getCondition(c);
            // Only a constant-true condition in the last position counts as otherwise. A constant
            // true anywhere else goes through the normal condition checks.
            boolean isOtherwise = (c == size-1) && Literal.isConstantBoolean(condition, true);
            if (isOtherwise) {
                switchCaseInfo.defaultAction = choose.getAction(c);
            } else {
                // Every condition must share the Choose's default collation, because a single
                // index serves all cases.
                if (!defaultCollation.equals(condition.getRetainedStaticContext().getDefaultCollationName())) {
                    return choose;
                }
                if (!processSwitchCondition(condition, choose.getAction(c), switchCaseInfo)) {
                    return choose;
                }
            }
        }

        if (!switchCaseInfo.makeIndex()) {
            // A failure to build the index returns null, which the javadoc distinguishes from
            // returning the Choose unchanged.
            return null;
        }

        return new SwitchExpression(switchCaseInfo);
    }

    private boolean processSwitchCondition(
            Expression condition, Expression action, SwitchExpression.SwitchCaseInfo switchCaseInfo) {

        // Each operand of an 'or' maps its value to the same action, and all operands must
        // qualify.
        if (condition instanceof OrExpression) {
            boolean b = processSwitchCondition(((OrExpression) condition).getLhsExpression(), action, switchCaseInfo);
            return b && processSwitchCondition(((OrExpression) condition).getRhsExpression(), action, switchCaseInfo);

        } else if (condition instanceof ComparisonExpression) {
            // Only value comparisons using eq are accepted. General comparisons are always
            // rejected.
            if (condition instanceof GeneralComparison) {
                return false;
            }
            if (((ComparisonExpression)condition).getSingletonOperator() != Token.FEQ) {
                return false;
            }
            Expression lhs = ((ComparisonExpression)condition).getLhsExpression();
            Expression rhs = ((ComparisonExpression)condition).getRhsExpression();
            if (!Literal.isAtomic(rhs)) {
                return false;
            }
            // The first accepted case fixes the common left-hand expression and the primitive
            // type. That type must be ordered. Every later case must match both exactly.
            if (switchCaseInfo.commonlhs == null) {
                switchCaseInfo.commonlhs = lhs;
                switchCaseInfo.commontype = (BuiltInAtomicType)rhs.getItemType().getPrimitiveItemType();
                if (!switchCaseInfo.commontype.isOrdered(false)) {
                    return false;
                }
            } else {
                if (!switchCaseInfo.commonlhs.equals(lhs)) {
                    return false;
                }
                if (!switchCaseInfo.commontype.equals(rhs.getItemType().getPrimitiveItemType())) {
                    return false;
                }
            }

            AtomicValue value = (AtomicValue)((Literal)rhs).getValue();
            if (value instanceof CalendarValue) {
                // date/time values are not handled
                return false;
            }

            // Values and actions are appended in step, so the entry at position i of one list
            // belongs with position i of the other.
            switchCaseInfo.values.add(value);
            switchCaseInfo.actions.add(action);


        } else {
            return false;
        }

        return true;
    }

    /**
     * Gather the operands of an 'or' expression, grouping equality comparisons that share a common
     * LHS subexpression.
     *
     * @param commonParts number of common LHS subexpressions found
     * @param visitor     the ExpressionVisitor
     * @param contextItemType the static context item type
     * @param map         HashMap containing common LHS subexpressions that have already been identified
     * @param otherExps   List containing any operands that do not contain common LHS subexpressions
     * @param expr        the expression to be examined
     * @return commonParts an int containing the number of common LHS subexpressions found.
     * @throws net.sf.saxon.trans.XPathException if this type of expression fails to compile
     */

    public int gatherOrExpressions(int commonParts, ExpressionVisitor visitor,
                                          ContextItemStaticInfo contextItemType,
                                          HashMap<Expression, List<Expression>> map,
                                          List<Expression> otherExps, Expression expr)
            throws XPathException {
        if (expr instanceof OrExpression) {
            OrExpression orExpr = (OrExpression)expr;
            commonParts = gatherOrExpressions(commonParts, visitor, contextItemType, map, otherExps, orExpr.getLhsExpression());
            commonParts = gatherOrExpressions(commonParts, visitor, contextItemType, map, otherExps, orExpr.getRhsExpression());
            return commonParts;
        } else {
            // Each operand is optimized before it is classified, so the classification sees the
            // rewritten form.
            Expression e = expr.optimize(visitor, contextItemType);
            if (e != null && e != expr) {
                expr = e;
            }
            int op;
            if (expr instanceof ComparisonExpression) {
                ComparisonExpression compExpr = (ComparisonExpression)expr;
                if (compExpr instanceof BinaryExpression) {
                    BinaryExpression exprBin = (BinaryExpression)expr;
                    op = exprBin.getOperator();
                } else if (compExpr instanceof CompareToIntegerConstant) {
                    CompareToIntegerConstant intConst = (CompareToIntegerConstant)expr;
                    op = intConst.getSingletonOperator();
                } else {
                    otherExps.add(expr);
                    return commonParts;
                }
                Expression left = compExpr.getLhsExpression();
                Expression right = compExpr.getRhsExpression();
                // If untypedAtomic is not converted, an untyped side paired with a side that is
                // not string-like is left out of grouping.
                if (!compExpr.convertsUntypedToOther()) {
                    if (left.getItemType().getUType().overlaps(UType.UNTYPED_ATOMIC) &&
                            !UType.STRING_LIKE.subsumes(right.getItemType().getUType())) {
                        otherExps.add(expr);
                        return commonParts;
                    } else if (right.getItemType().getUType().overlaps(UType.UNTYPED_ATOMIC) &&
                            !UType.STRING_LIKE.subsumes(left.getItemType().getUType())) {
                        otherExps.add(expr);
                        return commonParts;
                    }
                }
                if (op == Token.FEQ || op == Token.EQUALS) {
                    TypeHierarchy th = getConfiguration().getTypeHierarchy();
                    commonParts = comparisonExprFixup(commonParts, map, otherExps, th, expr, left, right);
                    return commonParts;
                }
            }
            otherExps.add(expr);
            return commonParts;
        }
    }


    /**
     * Optimize expression comprised of 'or' clauses in which the operands are equality comparisons.
     * For operands in which the LHS subexpressions are the same, join the RHS parts
     * together into a single general comparison using '='.
     *
     * @param visitor the ExpressionVisitor
     * @param contextItemType the static context item type
     * @param orExpr  the OrExpression
     * @return the transformed expression if at least two expressions from the original or expression
     *         contain common LHS subexpressions; otherwise orExpr unchanged.
     * @throws net.sf.saxon.trans.XPathException if this type of expression fails to compile
     */

    @Override
    public Expression tryGeneralComparison(ExpressionVisitor visitor,
                                           ContextItemStaticInfo contextItemType,
                                           OrExpression orExpr)
            throws XPathException {
        int commonParts = 0;
        HashMap<Expression, List<Expression>> map = new HashMap<Expression, List<Expression>>();
        List<Expression> otherExp = new ArrayList<Expression>();
        commonParts = gatherOrExpressions(commonParts, visitor, contextItemType, map, otherExp, orExpr);
        // commonParts counts only the second and later comparisons that share a left-hand side.
        // For "a = 1 or b = 3" it is 0, so the expression is left as it is. For "a = 1 or a = 2"
        // it is 1, so the rewrite goes ahead.
        if (commonParts < 1) {
            return orExpr;
        } else {
            Expression e = null;
            Expression newExpr = null;
            Expression previous = null;
            Expression comparison;
            RetainedStaticContext nsResolver = orExpr.getRetainedStaticContext();
            // The grouped comparisons are rebuilt in HashMap iteration order, followed by the
            // ungrouped operands in their gathered order.
            for (Expression expr : map.keySet()) {
                List<Expression> valueList = map.get(expr);
                // All values for one left-hand side become a single general comparison, so "a = 1
                // or a = 2" turns into a = (1, 2).
                comparison = new GeneralComparison(expr, Token.EQUALS, Block.makeBlock(valueList));
                comparison.setRetainedStaticContext(nsResolver);
                e = comparison.typeCheck(visitor, contextItemType);
                if (e != null) {
                    comparison = e;
                }
                if (previous != null) {
                    newExpr = new OrExpression(previous, comparison);
                    previous = newExpr;
                } else {
                    previous = comparison;
                    newExpr = previous;
                }
            }
            previous = newExpr;
            for (Expression otherExpr : otherExp) {
                if (previous != null) {
                    newExpr = new OrExpression(previous, otherExpr);
                    previous = newExpr;
                } else {
                    previous = otherExpr;
                }
            }
            if (newExpr != null) {
                newExpr = newExpr.typeCheck(visitor, contextItemType).optimize(visitor, contextItemType);

                // A rebuilt general comparison goes through the general-comparison rewrites again,
                // for example the map lookup used for long value lists.
                if (newExpr instanceof GeneralComparison) {
                    return optimizeGeneralComparison(visitor, (GeneralComparison)newExpr, false, contextItemType);
                }
                return newExpr;
            } else {
                return orExpr;
            }
        }
    }

    /**
     * @param commonParts An int containing the number of common LHS subexpressions found
     * @param map         HashMap containing common LHS subexpressions that have already been identified
     * @param otherExp    List containing any OrExpressions that do not contain common LHS subexpressions
     * @param th          TypeHierarchy to use for type check
     * @param second      the Expression being considered
     * @param left        Left hand side expression in ComparisonExpression
     * @param right       Right hand side expression in ComparisonExpression
     * @return commonParts an int containing the number of common LHS subexpressions found.
     */

    private int comparisonExprFixup(int commonParts, HashMap<Expression, List<Expression>> map,
                                           List<Expression> otherExp,
                                           TypeHierarchy th, Expression second,
                                           Expression left, Expression right) {

        // For value comparisons, operands meeting the conditions below are kept as separate 'or'
        // operands instead of being grouped.
        boolean checkSecondExpr = second instanceof ValueComparison;
        boolean checkOperands = false;
        if (checkSecondExpr) {
            // don't optimize untypedAtomic arguments for ValueComparisons
            if ((left.getSpecialProperties() & 0x2000000) == 0 &&
                    (th.relationship(left.getItemType(), BuiltInAtomicType.UNTYPED_ATOMIC) != TypeHierarchy.DISJOINT) &&
                    (th.relationship(right.getItemType(), BuiltInAtomicType.STRING) != TypeHierarchy.DISJOINT ||
                            th.relationship(right.getItemType(), BuiltInAtomicType.UNTYPED_ATOMIC) != TypeHierarchy.DISJOINT)) {
                checkOperands = true;
            } else if ((right.getSpecialProperties() & 0x2000000) == 0 &&
                    (th.relationship(right.getItemType(), BuiltInAtomicType.UNTYPED_ATOMIC) != TypeHierarchy.DISJOINT) &&
                    (th.relationship(left.getItemType(), BuiltInAtomicType.STRING) != TypeHierarchy.DISJOINT ||
                            th.relationship(left.getItemType(), BuiltInAtomicType.UNTYPED_ATOMIC) != TypeHierarchy.DISJOINT)) {
                checkOperands = true;
            }
        }
        if (checkOperands) {
            otherExp.add(second);
        } else if (!map.containsKey(left)) {
            List<Expression> valueList = new ArrayList<Expression>();
            valueList.add(right);
            map.put(left, valueList);
        } else {
            // Grouping is keyed on the left operand only, using Expression equality, so
            // structurally equal left-hand sides are merged. The counter goes up only when a key
            // was already present.
            map.get(left).add(right);
            commonParts++;
        }
        return commonParts;
    }


    /**
     * For an expression tree that forms the body of a global function or template, search
     * for subexpressions that can be promoted to be new global variables.
     *
     * @param body     the expression that forms the body of the global function or template
     * @param globalVariableManager the manager of global variables
     * @param visitor  an expression visitor
     * @return the result of extracting global variables, if any, otherwise null
     * @throws net.sf.saxon.trans.XPathException if promotion fails
     */

    @Override
    public Expression promoteExpressionsToGlobal(Expression body,
                                                 GlobalVariableManager globalVariableManager,
                                                 ExpressionVisitor visitor) throws XPathException {
        PromotionOffer offer = new PromotionOffer(this);
        offer.action = 14;
        offer.globalVariableManager = globalVariableManager;
        offer.visitor = visitor;
        Expression replacement = body.promote(offer);
        // Null tells the caller that nothing was extracted.
        if (offer.accepted) {
            return replacement;
        } else {
            return null;
        }
    }

    @Override
    public Expression extractGlobalVariables(Expression body, ExpressionVisitor visitor, PromotionOffer offer)
            throws XPathException {

        // Bodies containing streaming instructions are never moved into a global variable.
        if (ExpressionTool.containsSubexpression(body, StreamInstr.class)) {
            // Don't extract expressions containing streaming instructions
            return null;
        }
        // The offer counts as accepted whether an existing global is reused or a new one is
        // created.
        offer.accepted = true;

        // Before creating a new global variable, see if an equivalent one already exists
        Collection<StructuredQName> globals = offer.globalVariableManager.getGlobalVariableNames();
        for (StructuredQName global : globals) {
            GlobalVariable v = offer.globalVariableManager.getGlobalVariable(global);
            // Only non-parameter, non-assignable globals whose select expression equals the body
            // are reused.
            if (v != null && !(v instanceof GlobalParam) && !v.isAssignable()) {
                if (v.getSelectExpression() != null && v.getSelectExpression().equals(body)) {
                    GlobalVariableReference ref = new GlobalVariableReference(v);
                    SequenceType type = SequenceType.makeSequenceType(body.getItemType(), body.getCardinality());
                    ref.setStaticType(type, null, body.getSpecialProperties() | StaticProperty.NON_CREATIVE);
                    return ref;
                }
            }
        }

        // Create a GlobalVariable whose value is the extracted expression

        RetainedStaticContext rsc = body.getRetainedStaticContext();
        GlobalVariable gvd = new GlobalVariable();
        gvd.setPackageData(rsc.getPackageData());
        gvd.setSystemId(body.getSystemId());
        gvd.setLineNumber(body.getLocation().getLineNumber());
        gvd.setRequiredType(SequenceType.makeSequenceType(body.getItemType(), body.getCardinality()));
        gvd.setSelectExpression(body);
        body.setRetainedStaticContext(rsc);
        // The generated name is built from the new variable's hash code.
        StructuredQName varName = new StructuredQName("vv", NamespaceConstant.SAXON_GENERATED_VARIABLE,
                "gg" + gvd.hashCode());
        gvd.setVariableQName(varName);
        offer.globalVariableManager.addGlobalVariable(gvd);
        GlobalVariableReference ref = new GlobalVariableReference(gvd);
        ref.setPostureAndSweep(PostureAndSweep.GROUNDED_AND_MOTIONLESS);
        ref.setRetainedStaticContext(visitor.getStaticContext().makeRetainedStaticContext());
        gvd.registerReference(ref);
        gvd.typeCheck(visitor);
        SlotManager localSlotManager = getConfiguration().makeSlotManager();
        // Locals declared inside the extracted body need their own stack frame in the global
        // variable.
        int slots = ExpressionTool.allocateSlots(body, 0, localSlotManager);
        if (slots > 0) {
            gvd.setContainsLocals(localSlotManager);
        }
        gvd.init(body, varName);
        gvd.setSystemId(body.getSystemId());
        gvd.setLineNumber(body.getLocation().getLineNumber());
        trace("Extracted global variable: ", body);
        return ref;
    }

    /**
     * Generate a multithreaded implementation of a "for-each" instruction if multithreading
     * is allowed by the configuration.
     * @param instruction the instruction to be replaced
     * @return a corresponding MultithreadedForEach instruction if the target configuration allows
     * multithreading and the supplied instruction is a ForEach; otherwise the original instruction.
     */
    @Override
    public Expression generateMultithreadedInstruction(Expression instruction) {
        if (instruction instanceof ForEach && config.getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
            ForEach base = (ForEach) instruction;
            return new MultithreadedForEach(base.getSelectExpression(), base.getActionExpression(), false, base.getNumberOfThreadsExpression());
        } else {
            return instruction;
        }
    }

    /**
     * Compile an expression into byte code, if possible.
     * @param expr The expression to be compiled to byte code
     * @param objectName An identifier to be used in the name of the resulting Java class; it should
     *                   be unique in the executable
     * @param evaluationMethods The methods of expression evaluation to be compiled
     * @return the result of compilation, or the original expression if it is already compiled,
     * a literal, or a variable reference.
     */

    @Override
    public Expression compileToByteCode(Expression expr, String objectName, int evaluationMethods) {
        // Compiled code, literals and variable references are returned as they are. Everything
        // else goes to the compiler service.
        if (expr instanceof CompiledExpression || expr instanceof Literal || expr instanceof VariableReference) {
            // no compilation possible or required
            return expr;
        }
        CompilerService cs = new CompilerService(config);
        return cs.compileToByteCode(expr, objectName, evaluationMethods);
    }

}
