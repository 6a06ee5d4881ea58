// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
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
import net.sf.saxon.tree.iter.EmptyIterator;
import net.sf.saxon.type.AnyItemType;
import net.sf.saxon.type.ItemType;

// writes the string value of its content to the file that href names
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
    public Expression getContent() { return content.getChildExpression(); }

    public Iterable<Operand> operands() {
        List<Operand> list = new ArrayList<>();
        if (href != null) {
            list.add(href);
        }
        list.add(content);
        return list;
    }

    public ItemType getItemType() { return AnyItemType.getInstance(); }
    protected int computeCardinality() { return StaticProperty.EMPTY; }
    protected Object equalityKey() { return asynchronous; }

    public Expression copy(RebindingMap rebindings) {
        ResultDocument r = new ResultDocument(href == null ? null : getHref().copy(rebindings), getContent().copy(rebindings), asynchronous);
        r.setLocation(getLocation());
        return r;
    }

    public SequenceIterator iterate(XPathContext context) throws XPathException {
        process(context);
        return EmptyIterator.emptyIterator();
    }

    public void process(XPathContext context) throws XPathException {
        context.getConfiguration().processResultDocument(this, getContent(), context);
    }

    public void processInstruction(Expression content, XPathContext context) throws XPathException {
        if (href == null) {
            throw new XPathException("No href: the result document has no destination", "XTDE1460");
        }
        Item h = getHref().evaluateItem(context);
        String uri = h == null ? "" : h.getStringValue();
        StringBuilder sb = new StringBuilder();
        SequenceIterator iter = content.iterate(context);
        for (Item item; (item = iter.next()) != null; ) {
            sb.append(item.getStringValue());
        }
        try {
            URI u = getSystemId() == null ? new URI(uri) : new URI(getSystemId()).resolve(uri);
            Files.writeString(u.isAbsolute() ? Paths.get(u) : Paths.get(uri), sb);
        } catch (Exception e) {
            throw new XPathException("Cannot write result document " + uri + ": " + e.getMessage(), "XTDE1490");
        }
    }
}
