// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

public class DocumentValidator extends ProxyReceiver {
    private final String errorCode;
    private int level;
    private int topElements;

    public DocumentValidator(Receiver next, String errorCode) {
        super(next);
        this.errorCode = errorCode;
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        if (level++ == 0) {
            topElements++;
        }
        super.startElement(name, type, loc, props);
    }

    public void endElement() throws XPathException {
        level--;
        super.endElement();
    }

    public void characters(CharSequence chars, Location loc, int props) throws XPathException {
        check(level == 0 && !chars.toString().isBlank(), "must not contain text at top level");
        super.characters(chars, loc, props);
    }

    public void endDocument() throws XPathException {
        // This stub counts top-level elements and only checks the count here, at the end of the
        // document. A second top-level element is therefore passed on before any error is raised.
        // Saxon's DocumentValidator rejects that element as soon as it starts.
        check(topElements != 1, "must have exactly one element child");
        super.endDocument();
    }

    private void check(boolean failed, String rule) throws XPathException {
        if (failed) {
            throw new XPathException("A validated document " + rule, errorCode);
        }
    }
}
