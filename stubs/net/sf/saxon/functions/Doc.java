// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import java.net.URI;
import java.nio.file.Path;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.parser.RetainedStaticContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

public class Doc extends SystemFunction {
    private final RetainedStaticContext rsc;

    public Doc(RetainedStaticContext rsc) { this("doc", rsc, StaticProperty.ALLOWS_ZERO_OR_ONE); }

    Doc(String name, RetainedStaticContext rsc, int cardinality) {
        super(name, NodeKindTest.DOCUMENT, cardinality);
        this.rsc = rsc;
    }

    // a URI is resolved against the static base URI, else against the working directory
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
        URI base = rsc == null || rsc.staticBaseURI() == null ? Path.of("").toUri() : URI.create(rsc.staticBaseURI());
        return SequenceExtent.makeSequenceExtent(new ItemMappingIterator<>(args[0].iterate(),
                u -> context.getController().getDocument(base.resolve(u.getStringValue()).toString())));
    }
}
