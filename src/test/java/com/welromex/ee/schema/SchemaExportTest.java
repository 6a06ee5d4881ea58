/*
 * Round-trips a schema through the component export: components are compiled into one
 * configuration, exported, and loaded into a second configuration with SchemaModelLoader. Both
 * exports must then be equal. export turns the receiver events into a DOM tree, so two exports can
 * be compared with isEqualNode.
 */
package com.welromex.ee.schema;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.sdoc.SchemaReader;
import com.welromex.ee.validate.StartTagBufferEE;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

class SchemaExportTest {
    /**
     * The schema covers many component kinds: simple content extension with block, a nillable
     * element with key and keyref, an empty all group, an attribute group with default and fixed
     * values, a list of restricted tokens, and a notation.
     */
    private static final String XSD = "<schema xmlns='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:t' targetNamespace='urn:t'>"
            + "<complexType name='C' block='extension'><simpleContent><extension base='t:L'><attributeGroup ref='t:ag'/>"
            + "</extension></simpleContent></complexType><element name='e' type='t:C' nillable='true'><key name='k'><selector "
            + "xpath='t/*'/><field xpath='@f'/></key><keyref name='r' refer='t:k'><selector xpath='.'/><field xpath='x'/>"
            + "</keyref></element><group name='g'><all/></group><attributeGroup name='ag'><attribute name='a' use='required' "
            + "default='1'/><attribute name='f' fixed='x'/></attributeGroup><simpleType name='L'><list><simpleType><restriction "
            + "base='token'><maxLength value='3'/></restriction></simpleType></list></simpleType><notation name='n'/></schema>";

    /**
     * The receiver keeps a cursor node. startElement appends a child and moves into it, and
     * endElement moves back to the parent. Attributes land on the cursor by local name only, so
     * namespaces are dropped from the tree.
     */
    private static DOMSource export(EnterpriseConfiguration c) throws Exception {
        Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
        c.exportComponents(new StartTagBufferEE(new SequenceReceiver(null) {
            private Node node = doc;

            public void startElement(NodeName n, SchemaType t, Location l, int p) {
                node = node.appendChild(doc.createElement(n.getLocalPart()));
            }

            public void attribute(NodeName n, SimpleType t, CharSequence v, Location l, int p) {
                ((Element) node).setAttribute(n.getLocalPart(), v.toString());
            }

            public void endElement() {
                node = node.getParentNode();
            }
        }));
        return new DOMSource(doc);
    }

    @Test
    void J07_exportImport() throws Exception {
        EnterpriseConfiguration a = new EnterpriseConfiguration(), b = new EnterpriseConfiguration();
        String fn = "http://www.w3.org/2005/xpath-functions";
        // found, recognised, then refused by addSchema
        assertThrows(LicenseException.class, () -> b.addSchemaForBuiltInNamespace(fn));
        a.newSchemaCompiler().compile(SchemaReader.read(new StreamSource(new StringReader(XSD)), null, null, null))
                .copyTo(a.getSuperSchema(), null);
        // Also loads the stored schema model for the functions namespace, so its components are
        // included in the export.
        new SchemaModelLoader(a).load(new StreamSource(getClass().getResourceAsStream("/xpath-functions.scm")))
                .copyTo(a.getSuperSchema(), null);
        DOMSource doc = export(a);
        // b receives only what a exported, and exporting b again must give an equal tree.
        new SchemaModelLoader(b).load(doc).copyTo(b.getSuperSchema(), null);
        assertTrue(doc.getNode().isEqualNode(export(b).getNode()));
        ElementDecl g = (ElementDecl) b.getElementDeclaration(new StructuredQName("", fn, "group"));
        UserComplexType t = (UserComplexType) g.getType();
        // The fn:group element's type has a particle that refers back to the same declaration, so
        // the cycle is kept as one object after loading.
        assertSame(g, t.getParticle().group().particles().get(0).element());
        assertEquals("nr", t.getAttributeUses().get(0).declaration().getStructuredQName().getLocalPart());
    }
}
