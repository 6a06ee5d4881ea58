/*
 * Builds an EnterpriseConfiguration from a configuration document. The source is copied into a DOM
 * by an identity transform and the root is checked. Every unqualified attribute of each global
 * child then becomes a configuration property.
 */
package com.welromex.ee.config;

import com.welromex.config.EnterpriseConfiguration;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import net.sf.saxon.Configuration;
import net.sf.saxon.trans.XPathException;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

// Reads a configuration file: <configuration><global name="value" .../></configuration>; each
// attribute of global sets the feature http://saxon.sf.net/feature/name.
public class ConfigurationReaderEE {

    public Configuration makeConfiguration(Source source) throws XPathException {
        DOMResult result = new DOMResult();
        try {
            // A failure to parse or copy the source is rethrown as an XPathException.
            TransformerFactory.newInstance().newTransformer().transform(source, result);
        } catch (TransformerException e) {
            throw new XPathException(e);
        }
        Element root = ((org.w3c.dom.Document) result.getNode()).getDocumentElement();
        // Only the local name is checked, so a configuration element in any namespace is accepted.
        if (!"configuration".equals(root.getLocalName())) {
            throw new XPathException("The outermost element of a configuration file must be configuration");
        }
        EnterpriseConfiguration config = new EnterpriseConfiguration();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Children other than global elements, such as text or comments, are skipped.
            if (n instanceof Element && "global".equals(n.getLocalName())) {
                NamedNodeMap atts = n.getAttributes();
                for (int i = 0; i < atts.getLength(); i++) {
                    Attr att = (Attr) atts.item(i);
                    if (att.getNamespaceURI() == null) {
                        try {
                            config.setConfigurationProperty("http://saxon.sf.net/feature/" + att.getLocalName(), att.getValue());
                        } catch (IllegalArgumentException e) {
                            throw new XPathException("Invalid configuration setting " + att.getLocalName() + ": " + e.getMessage());
                        }
                    }
                }
            }
        }
        return config;
    }
}
