// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.Operand;
import net.sf.saxon.expr.OperandRole;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RebindingMap;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;

public class ResultDocument extends Expression {
    private final Operand href, content;
    private final boolean asynchronous;

    public ResultDocument(Expression href, Expression content, boolean asynchronous) {
        this.href = href == null ? null : new Operand(this, href, OperandRole.INSPECT);
        this.content = new Operand(this, content, OperandRole.SAME_FOCUS_ACTION);
        this.asynchronous = asynchronous;
    }

    public boolean isAsynchronous() { return asynchronous; }
    public Expression getHref() { return href == null ? null : href.getChildExpression(); }
    public Iterable<Operand> operands() { return href == null ? List.of(content) : List.of(href, content); }
    public ItemType getItemType() { return AnyItemType.getInstance(); }
    protected int computeCardinality() { return StaticProperty.EMPTY; }
    protected Object equalityKey() { return asynchronous; }

    public Expression copy(RebindingMap rebindings) {
        return copied(new ResultDocument(href == null ? null : getHref().copy(rebindings), content.getChildExpression().copy(rebindings), asynchronous));
    }

    public Item evaluateItem(XPathContext context) throws XPathException {
        context.getConfiguration().processResultDocument(this, content.getChildExpression(), context);
        return null;
    }

    public void processInstruction(Expression content, XPathContext context) throws XPathException {
        if (href == null) {
            throw new XPathException("The result document has no href", "XTDE1460");
        }
        Item h = getHref().evaluateItem(context);
        String uri = h == null ? "" : h.getStringValue();
        // The items' string values are joined and written as plain text with no serialization,
        // while Saxon serializes the result tree according to its output properties.
        StringBuilder sb = new StringBuilder();
        SequenceIterator iter = content.iterate(context);
        for (Item item; (item = iter.next()) != null; ) {
            sb.append(item.getStringValue());
        }
        try {
            URI base = getSystemId() == null ? Path.of("").toUri() : new URI(getSystemId());
            Files.writeString(Path.of(base.resolve(uri)), sb);
        } catch (Exception e) {
            throw new XPathException("Cannot write result document " + uri + ": " + e.getMessage(), "XTDE1490");
        }
    }
}
