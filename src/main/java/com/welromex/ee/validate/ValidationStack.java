/*
 * Drives element validation. For each start tag it finds a ContentValidator (the initial
 * validator, the parent's content model, or a global element declaration), pushes it, and passes
 * the element on annotated with the type the validator yields. Attributes, text and end tags go to
 * the validator on top of the stack. Counts of each element name and assigned type are kept for
 * the statistics recipient. Validation finishes when the stack empties if an initial validator was
 * set, and at close otherwise.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.ElementDecl;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.ValidationStatisticsRecipient;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Untyped;

public class ValidationStack extends ProxyReceiver {
    private final int mode; // 1 strict, 2 lax
    private final SchemaType topLevelType;
    private ValidationContext context;
    private NodeName topLevelElement;
    private ContentValidator initialValidator;
    private final Deque<ContentValidator> stack = new ArrayDeque<>();
    private final Map<StructuredQName, Integer> elements = new HashMap<>();
    private final Map<SchemaType, Integer> types = new HashMap<>();

    public ValidationStack(Receiver next, int mode, SchemaType topLevelType) {
        super(next);
        this.mode = mode;
        this.topLevelType = topLevelType;
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void setTopLevelElement(NodeName name) {
        topLevelElement = name;
    }

    public void setInitialValidator(ContentValidator validator) {
        initialValidator = validator;
    }

    /**
     * Builds a StructuredQName from the node name so that names compare by value and can serve as
     * map keys.
     */
    static StructuredQName qName(NodeName name) {
        return new StructuredQName(name.getPrefix(), name.getURI(), name.getLocalPart());
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        StructuredQName q = qName(name);
        // Only the outermost element uses initialValidator; nested elements, and every element
        // when none was set, go through the lookup below.
        ContentValidator parent = stack.peek(), v = parent == null ? initialValidator : null;
        Configuration config = getPipelineConfiguration().getConfiguration();
        if (v == null) {
            // from the parent's content model, else a global declaration
            boolean model = parent != null && parent.type != null;
            // When the parent has a type, the child's declaration comes from its content model;
            // otherwise, at the top or under an untyped parent, the global declaration of that
            // name is looked up.
            ElementDecl decl = model ? parent.child(q) : (ElementDecl) config.getElementDeclaration(q);
            // At the top level with no fixed top-level type, the element is wrong if it differs
            // from the required top-level name, or if in strict mode it has neither a global
            // declaration nor an xsi:type. Below the top, it is wrong only when the parent's model
            // has no declaration for it and does not skip it. Example: in strict mode with no
            // required name, an undeclared root without xsi:type gives cvc-elt.1.
            boolean wrong = parent == null ? topLevelType == null && (topLevelElement != null && !qName(topLevelElement).equals(q)
                    || decl == null && mode == 1 && context.xsiType == null) : model && decl == null && !parent.skips();
            if (wrong) {
                context.report("Element " + q + " is not allowed here", parent == null ? "cvc-elt.1" : "cvc-complex-type.2.4", loc);
            }
            // Type choice: a fixed top-level type wins for the root; otherwise the declaration's
            // type; otherwise untyped if the element was wrong or the parent had a model;
            // otherwise null.
            v = new ContentValidator(decl, parent == null && topLevelType != null ? topLevelType
                    : decl != null ? decl.getType() : wrong || model ? Untyped.getInstance() : null);
        }
        v.setContainingElement(q, loc);
        v.setValidationContext(context);
        stack.push(v);
        // Exposes the chosen declaration through the shared context while this element's start is
        // processed.
        context.declaration = v.declaration;
        // The type returned by start, not the incoming type, is what later stages receive and what
        // the statistics count.
        SchemaType t = v.start(config);
        elements.merge(q, 1, Integer::sum);
        types.merge(t, 1, Integer::sum);
        super.startElement(name, t, loc, props);
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        // Each attribute is typed by the innermost element's validator, and that type replaces the
        // incoming one.
        SimpleType t = stack.peek().attribute(qName(name), value, loc);
        types.merge(t, 1, Integer::sum);
        super.attribute(name, t, value, loc, props);
    }

    public void startContent() throws XPathException {
        // Before content begins, the validator handles the attributes the element lacks; the flag
        // says whether default attribute values are to be added to the output.
        stack.peek().missingAttributes(nextReceiver, getPipelineConfiguration().getParseOptions().isExpandAttributeDefaults());
        super.startContent();
    }

    public void characters(CharSequence chars, Location loc, int props) throws XPathException {
        // Text outside any element is forwarded without validation.
        if (!stack.isEmpty()) {
            stack.peek().characters(chars);
        }
        super.characters(chars, loc, props);
    }

    public void endElement() throws XPathException {
        stack.pop().end();
        super.endElement();
        // Removes the name XSIAttributeHandler added for this element, which keeps the path in
        // step with the stack.
        context.path.remove(context.path.size() - 1);
        // With an initial validator, validation finishes as soon as the outermost element ends.
        if (stack.isEmpty() && initialValidator != null) {
            finish();
        }
    }

    public void close() throws XPathException {
        super.close();
        // Without an initial validator, finishing waits until the rest of the pipeline is closed,
        // so errors and statistics cover the whole document.
        if (initialValidator == null) {
            finish();
        }
    }

    private void finish() throws XPathException {
        ValidationStatisticsRecipient r = getPipelineConfiguration().getParseOptions().getValidationStatisticsRecipient();
        if (r != null) {
            r.notifyValidationStatistics(elements, types);
        }
        // Throws if errors were reported and the pipeline does not recover from validation errors.
        context.finish(getPipelineConfiguration().isRecoverFromValidationErrors());
    }
}
