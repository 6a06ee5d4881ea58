// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.functions;

import java.nio.file.Path;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.expr.StaticProperty;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceExtent;

public class Doc extends SystemFunction {
    public Doc() { super("doc", NodeKindTest.DOCUMENT, StaticProperty.ALLOWS_ZERO_OR_ONE); }

    // expressions built as objects have no static base URI: a URI is resolved against the working directory
    public Sequence call(XPathContext context, Sequence[] args) throws XPathException {
        return SequenceExtent.makeSequenceExtent(new ItemMappingIterator<>(args[0].iterate(),
                u -> context.getController().getDocument(Path.of("").toUri().resolve(u.getStringValue()).toString())));
    }
}
