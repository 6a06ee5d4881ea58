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

public class Sender {
    private static FingerprintedQName name(String qName, String uri, String local) {
        return new FingerprintedQName(qName.substring(0, Math.max(0, qName.indexOf(':'))), uri, local);
    }

    public static void send(Source source, Receiver out, ParseOptions options) throws XPathException {
        InputSource in = SAXSource.sourceToInputSource(source);
        // Only sources that JAXP can turn into an InputSource are parsed here, and any other
        // source is rejected. Saxon's Sender also accepts a tree, such as a NodeInfo source, and
        // sends its events without parsing.
        if (in == null) {
            throw new XPathException("Cannot parse a " + source.getClass().getName());
        }
        out.setSystemId(source.getSystemId());
        PipelineConfiguration pipe = out.getPipelineConfiguration();
        if (options.getValidationStatisticsRecipient() != null) {
            pipe.getParseOptions().setValidationStatisticsRecipient(options.getValidationStatisticsRecipient());
        }
        if (options.isContinueAfterValidationErrors() || pipe.getConfiguration().isValidationWarnings()) {
            pipe.setRecoverFromValidationErrors(true);
        }
        DefaultHandler2 handler = new DefaultHandler2() {
            private final List<NamespaceBinding> namespaces = new ArrayList<>();
            private Locator locator;

            private void fire(ProxyReceiver.Event e) throws SAXException {
                try {
                    e.send(out);
                } catch (XPathException err) {
                    throw new SAXException(err);
                }
            }

            private Location loc() {
                return locator == null ? ExplicitLocation.UNKNOWN_LOCATION : new ExplicitLocation(locator.getSystemId(), locator.getLineNumber(), locator.getColumnNumber());
            }

            public void setDocumentLocator(Locator locator) { this.locator = locator; }
            public void startPrefixMapping(String prefix, String uri) { namespaces.add(new NamespaceBinding(prefix, uri)); }
            public void startDocument() throws SAXException { fire(r -> { r.open(); r.startDocument(0); }); }
            public void endDocument() throws SAXException { fire(r -> { r.endDocument(); r.close(); }); }

            public void startElement(String uri, String local, String qName, Attributes atts) throws SAXException {
                Location loc = loc();
                fire(r -> {
                    r.startElement(name(qName, uri, local), Untyped.getInstance(), loc, 0);
                    for (NamespaceBinding ns : namespaces) {
                        r.namespace(ns, 0);
                    }
                    namespaces.clear();
                    for (int i = 0; i < atts.getLength(); i++) {
                        r.attribute(name(atts.getQName(i), atts.getURI(i), atts.getLocalName(i)), BuiltInAtomicType.UNTYPED_ATOMIC, atts.getValue(i), loc, 0);
                    }
                    r.startContent();
                });
            }

            public void endElement(String uri, String local, String qName) throws SAXException { fire(Receiver::endElement); }
            public void characters(char[] ch, int start, int length) throws SAXException { fire(r -> r.characters(new String(ch, start, length), loc(), 0)); }

            public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
                if (options.getStripSpace() == 0) {
                    characters(ch, start, length);
                }
            }

            public void processingInstruction(String target, String data) throws SAXException { fire(r -> r.processingInstruction(target, data, loc(), 0)); }
            public void comment(char[] ch, int start, int length) throws SAXException { fire(r -> r.comment(new String(ch, start, length), loc(), 0)); }
            public void unparsedEntityDecl(String name, String publicId, String systemId, String notation) throws SAXException { fire(r -> r.setUnparsedEntity(name, systemId, publicId)); }
        };
        try {
            XMLReader reader = source instanceof SAXSource ? ((SAXSource) source).getXMLReader() : null;
            if (reader == null) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                reader = factory.newSAXParser().getXMLReader();
            }
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setDTDHandler(handler);
            reader.setProperty("http://xml.org/sax/properties/lexical-handler", handler);
            reader.parse(in);
        } catch (Exception e) {
            throw e.getCause() instanceof XPathException ? (XPathException) e.getCause() : new XPathException(e);
        }
    }
}
