/*
 * Drops whitespace-only text that occurs directly inside an element whose user-defined complex
 * type has element-only content, and passes every other event through. A stack holds one flag per
 * open element, pushed at startElement and popped at endElement, so the flag of the innermost open
 * element is on top.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.UserComplexType;
import java.util.ArrayDeque;
import java.util.Deque;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

public class IgnorableWhitespaceStripper extends ProxyReceiver {
    private final Deque<Boolean> elementOnly = new ArrayDeque<>();

    public IgnorableWhitespaceStripper(Receiver next) {
        super(next);
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) throws XPathException {
        elementOnly.push(type instanceof UserComplexType t && t.getVariety() == UserComplexType.ELEMENT_ONLY);
        super.startElement(name, type, location, properties);
    }

    public void endElement() throws XPathException {
        elementOnly.pop();
        super.endElement();
    }

    public void characters(CharSequence chars, Location loc, int props) throws XPathException {
        // peek returns null before the first element, which counts as not element-only, so blank
        // text outside any element is kept.
        if (!(Boolean.TRUE.equals(elementOnly.peek()) && chars.toString().isBlank())) {
            super.characters(chars, loc, props);
        }
    }
}
