// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.Untyped;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

// parses a StreamSource or SAXSource with the JDK's SAX parser into Receiver events
public class Sender {
    public static void send(Source source, Receiver out, ParseOptions options) throws XPathException {
        InputSource in = SAXSource.sourceToInputSource(source);
        if (in == null) {
            throw new XPathException("Cannot parse a " + source.getClass().getName());
        }
        out.setSystemId(source.getSystemId());
        try {
            XMLReader reader = source instanceof SAXSource ? ((SAXSource) source).getXMLReader() : null;
            if (reader == null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                reader = factory.newSAXParser().getXMLReader();
            }
            Handler h = new Handler(out, options.getStripSpace() == 0);
            reader.setContentHandler(h);
            reader.setErrorHandler(h);
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", h);
            reader.parse(in);
        } catch (SAXException e) {
            throw e.getException() instanceof XPathException ? (XPathException) e.getException() : new XPathException(e);
        } catch (Exception e) {
            throw new XPathException(e);
        }
    }

    private interface Event {
        void send() throws XPathException;
    }

    private static class Handler extends DefaultHandler2 {
        private final Receiver out;
        private final boolean keepIgnorable;
        private final List<NamespaceBinding> namespaces = new ArrayList<>();
        private Locator locator;

        Handler(Receiver out, boolean keepIgnorable) {
            this.out = out;
            this.keepIgnorable = keepIgnorable;
        }

        private static void fire(Event e) throws SAXException {
            try {
                e.send();
            } catch (XPathException err) {
                throw new SAXException(err);
            }
        }

        private Location loc() {
            return locator == null ? ExplicitLocation.UNKNOWN_LOCATION
                    : new ExplicitLocation(locator.getSystemId(), locator.getLineNumber());
        }

        private static FingerprintedQName name(String qName, String uri, String local) {
            int colon = qName.indexOf(':');
            return new FingerprintedQName(colon < 0 ? "" : qName.substring(0, colon), uri, local);
        }

        public void setDocumentLocator(Locator locator) { this.locator = locator; }

        public void startDocument() throws SAXException {
            fire(() -> {
                out.open();
                out.startDocument(0);
            });
        }

        public void endDocument() throws SAXException {
            fire(() -> {
                out.endDocument();
                out.close();
            });
        }

        public void startPrefixMapping(String prefix, String uri) { namespaces.add(new NamespaceBinding(prefix, uri)); }

        public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
            Location loc = loc();
            fire(() -> {
                out.startElement(name(qName, uri, local), Untyped.getInstance(), loc, 0);
                for (NamespaceBinding ns : namespaces) {
                    out.namespace(ns, 0);
                }
                namespaces.clear();
                for (int i = 0; i < atts.getLength(); i++) {
                    out.attribute(name(atts.getQName(i), atts.getURI(i), atts.getLocalName(i)),
                            BuiltInAtomicType.UNTYPED_ATOMIC, atts.getValue(i), loc, 0);
                }
                out.startContent();
            });
        }

        public void endElement(String uri, String local, String qName) throws SAXException { fire(out::endElement); }

        public void characters(char[] ch, int start, int length) throws SAXException {
            fire(() -> out.characters(new String(ch, start, length), loc(), 0));
        }

        public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
            if (keepIgnorable) {
                characters(ch, start, length);
            }
        }

        public void processingInstruction(String target, String data) throws SAXException {
            fire(() -> out.processingInstruction(target, data, loc(), 0));
        }

        public void comment(char[] ch, int start, int length) throws SAXException {
            fire(() -> out.comment(new String(ch, start, length), loc(), 0));
        }
    }
}
