/*
 * An expression that reads the document at the URI given by href and evaluates body against it.
 * iterate sets up a WatchManager and registers a watch that builds a tree for the document node.
 * It then sends the parsed source through the manager and collects body's results when that tree
 * is closed. Item type and cardinality come from body. copy rebuilds the instruction with copied
 * operands and the same validation, schema type and accumulators.
 */
package com.welromex.ee.stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.xml.transform.stream.StreamSource;

import com.welromex.ee.stream.watch.WatchManager;
import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.event.Builder;
import net.sf.saxon.event.Sender;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.SequenceExtent;

// streams the document at href and evaluates body with that document as the context item
public class StreamInstr extends Expression {

    private final Operand href;
    private final Operand body;
    private final int validation;
    private final SchemaType schemaType;
    private final List<Accumulator> accumulators;

    public StreamInstr(Expression href, Expression body, int validation, SchemaType schemaType,
                       List<Accumulator> accumulators) {
        // The operand roles tell the expression tree that href is absorbed and that body runs with
        // a focus set by this instruction.
        this.href = new Operand(this, href, OperandRole.ABSORB);
        this.body = new Operand(this, body, OperandRole.FOCUS_CONTROLLED_ACTION);
        this.validation = validation;
        this.schemaType = schemaType;
        this.accumulators = accumulators;
    }

    public Iterable<Operand> operands() {
        return Arrays.asList(href, body);
    }

    public ItemType getItemType() {
        return body.getChildExpression().getItemType();
    }

    protected int computeCardinality() {
        return body.getChildExpression().getCardinality();
    }

    public Expression copy(RebindingMap rebindings) {
        StreamInstr s = new StreamInstr(href.getChildExpression().copy(rebindings),
                body.getChildExpression().copy(rebindings), validation, schemaType, accumulators);
        s.setLocation(getLocation());
        return s;
    }

    // the watch on the document node gathers the streamed events into a tree, and at the end of the document
    // the body is evaluated with that tree as the context item
    public SequenceIterator iterate(XPathContext context) throws XPathException {
        // Filled inside the builder's close; it stays empty if no document node ever reaches the
        // watch.
        List<Item> result = new ArrayList<>();
        WatchManager manager = new WatchManager(context.getConfiguration().makePipelineConfiguration());
        manager.setXPathContext(context);
        // The watch gives a tree builder only for the document node and returns null for any other
        // node kind.
        manager.addWatch(node -> node.getNodeKind() != Type.DOCUMENT ? null : new Builder(manager.getPipelineConfiguration()) {
            public void close() throws XPathException {
                XPathContext c = context.newContext();
                // The built tree's root becomes the context item, at position 1, for the body.
                c.setCurrentIterator(new ManualIterator(getCurrentRoot(), 1));
                SequenceIterator it = body.getChildExpression().iterate(c);
                // Results are drained while still inside close, after the whole tree has been
                // built.
                for (Item item; (item = it.next()) != null; ) {
                    result.add(item);
                }
            }
        });
        // href is evaluated to a single item whose string value is the system ID to parse. The
        // body's results reach the list as a side effect of this parse.
        Sender.send(new StreamSource(href.getChildExpression().evaluateItem(context).getStringValue()), manager, new ParseOptions());
        // The results are returned as a fully built sequence, not evaluated lazily.
        return new SequenceExtent(result).iterate();
    }
}
