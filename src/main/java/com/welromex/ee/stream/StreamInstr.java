package com.welromex.ee.stream;

import java.util.Arrays;
import java.util.List;

import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;

// streams the document at href and evaluates body with that document as the context item
public class StreamInstr extends Expression {

    private final Operand href;
    private final Operand body;
    private final int validation;
    private final SchemaType schemaType;
    private final List<Accumulator> accumulators;

    public StreamInstr(Expression href, Expression body, int validation, SchemaType schemaType,
                       List<Accumulator> accumulators) {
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

    public SequenceIterator iterate(XPathContext context) {
        throw new UnsupportedOperationException("StreamInstr.iterate");
    }
}
