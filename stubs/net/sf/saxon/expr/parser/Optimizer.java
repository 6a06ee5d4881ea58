// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.Configuration;
import net.sf.saxon.expr.*;
import net.sf.saxon.expr.instruct.*;
import net.sf.saxon.expr.sort.DocumentSorter;
import net.sf.saxon.om.*;
import net.sf.saxon.style.XSLTemplate;
import net.sf.saxon.trans.*;
import net.sf.saxon.type.TypeHierarchy;

public class Optimizer {
    protected Configuration config;

    public Optimizer(Configuration config) { this.config = config; }
    public Configuration getConfiguration() { return config; }

    public Expression optimizeGeneralComparison(ExpressionVisitor v, GeneralComparison gc, boolean compat, ContextItemStaticInfo cisi) { return gc; }

    public Expression optimizeCopy(ExpressionVisitor v, ContextItemStaticInfo cisi, Expression select) throws XPathException { return null; }
    public void makeCopyOperationsExplicit(Expression parent, Operand child) throws XPathException { }
    public void checkStreamability(XSLTemplate source, TemplateRule compiled) throws XPathException { }
    public Expression optimizeForExpressionForStreaming(ForExpression e) throws XPathException { return e; }
    public Expression optimizeQuantifiedExpressionForStreaming(QuantifiedExpression e) throws XPathException { return null; }
    public Expression convertPathExpressionToKey(SlashExpression p, ExpressionVisitor v) throws XPathException { return null; }
    public Expression tryIndexedFilter(FilterExpression f, ExpressionVisitor v, boolean indexFirst, boolean contextIsDoc) { return f; }
    public FilterExpression convertToFilterExpression(SlashExpression p, TypeHierarchy th) throws XPathException { return null; }
    public int isIndexableFilter(Expression filter) { return 0; }

    public Sequence makeIndexedValue(SequenceIterator iter) throws XPathException { throw new UnsupportedOperationException("makeIndexedValue"); }
    public Expression makeConditionalDocumentSorter(DocumentSorter sorter, SlashExpression path) throws XPathException { return sorter; }
    public Expression tryInlineFunctionCall(UserFunctionCall call, ExpressionVisitor v, ContextItemStaticInfo cisi) { return call; }
    public Expression trySwitch(Choose choose) { return choose; }
    public Expression tryGeneralComparison(ExpressionVisitor v, ContextItemStaticInfo cisi, OrExpression e) throws XPathException { return e; }
    public Expression promoteExpressionsToGlobal(Expression body, GlobalVariableManager gvm, ExpressionVisitor v) throws XPathException { return null; }
    public Expression extractGlobalVariables(Expression body, ExpressionVisitor v, PromotionOffer offer) throws XPathException { return null; }
    public Expression generateMultithreadedInstruction(Expression e) { return e; }
    public Expression compileToByteCode(Expression e, String name, int methods) { return null; }

    public void trace(String message) {
        if (config.getBooleanProperty("http://saxon.sf.net/feature/trace-optimizer-decisions")) {
            System.err.println("OPT : " + message);
        }
    }

    public void trace(String message, Expression exp) { trace(message + exp); }
}
