// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

// checks that a validated document has exactly one element child and no text at top level
public class DocumentValidator extends ProxyReceiver {
    private final String errorCode;
    private int level;
    private int topElements;

    public DocumentValidator(Receiver next, String errorCode) {
        super(next);
        this.errorCode = errorCode;
    }

    public void startDocument(int props) throws XPathException {
        topElements = 0;
        super.startDocument(props);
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
        if (level == 0 && !chars.toString().isBlank()) {
            throw new XPathException("A validated document must not contain text at top level", errorCode);
        }
        super.characters(chars, loc, props);
    }

    public void endDocument() throws XPathException {
        if (topElements != 1) {
            throw new XPathException("A validated document must have exactly one element child", errorCode);
        }
        super.endDocument();
    }
}
