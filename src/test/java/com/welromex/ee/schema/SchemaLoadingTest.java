/*
 * Checks how EnterpriseConfiguration loads schemas and answers questions about them, with most
 * schemas given inline under target namespace urn:t. load compiles a source and copies it into the
 * super schema. xsd wraps a body in a schema element, and st builds a simple type restriction. The
 * tests cover caching, sealing and clearing, type lookup and derivation, schema components as
 * function items, include and import resolution, and errors reported for bad schemas.
 */
package com.welromex.ee.schema;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.sdoc.SchemaReader;
import com.welromex.ee.schema.sdoc.XMLNamespaceSchema;
import java.io.StringReader;
import java.nio.file.Path;
import java.util.Set;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.Configuration;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.lib.StandardErrorListener;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import org.junit.jupiter.api.Test;

class SchemaLoadingTest {
    private final EnterpriseConfiguration c = new EnterpriseConfiguration();

    // behind the licence: compiled, then registered as addSchema would
    private void load(Source source) throws Exception {
        SchemaCompiler compiler = c.newSchemaCompiler();
        PreparedSchema s = compiler.compile(SchemaReader.read(source, compiler, null, null));
        s.copyTo(c.getSuperSchema(), compiler);
        // Each target namespace gets status 3, the same status J04 later sets for the XML
        // namespace before adding it.
        s.getTargetNamespaces().forEach(ns -> c.setNamespaceStatus(ns, 3));
    }

    private static Source xsd(String body, String systemId) {
        // The default namespace is urn:t, so unprefixed type references in a body resolve to
        // urn:t.
        return new StreamSource(new StringReader("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns='urn:t' "
                + "targetNamespace='urn:t'>" + body + "</xs:schema>"), systemId);
    }

    private static String st(String name, String base, String facets) {
        return "<xs:simpleType name='" + name + "'><xs:restriction base='" + base + "'>" + facets + "</xs:restriction></xs:simpleType>";
    }

    private static StructuredQName q(String local) {
        return new StructuredQName("", "urn:t", local);
    }

    /**
     * Calls a one-argument function item with the given string key and returns the string value of
     * the first result, or null when the result is empty.
     */
    private static String call(Function f, String key) throws XPathException {
        Sequence s = f.call(null, new Sequence[]{new StringValue(key)});
        return s.head() == null ? null : s.head().getStringValue();
    }

    @Test
    void J04_schemaCache() throws Exception {
        // file:///, which the includes' file:/ must match
        String url = Path.of(getClass().getResource("/schema/main.xsd").toURI()).toUri().toString(), xml = "http://www.w3.org/XML/1998/namespace";
        load(new StreamSource(url));
        // The imported namespaces are urn:m and urn:o, reached from main.xsd.
        assertEquals(Set.of("urn:m", "urn:o"), c.getImportedNamespaces());
        ElementDecl order = (ElementDecl) c.getElementDeclaration(new StructuredQName("", "urn:m", "order"));
        UserComplexType t = (UserComplexType) order.getType();
        assertEquals("item", t.getParticle().group().particles().get(0).element().getStructuredQName().getLocalPart());
        assertNotNull(t.getAttributeUses().get(0).declaration().getSimpleType().getStructuredQName());
        c.sealNamespace("urn:o");
        // Once urn:o is sealed, reading it again returns null.
        assertNull(c.readSchema(null, url, "sub/o.xsd", "urn:o"));
        XMLNamespaceSchema.buildSchema(c).copyTo(c.getSuperSchema(), null);
        c.setNamespaceStatus(xml, 3);
        c.addSchemaForBuiltInNamespace(xml);
        AttributeDecl space = (AttributeDecl) c.getAttributeDeclaration(new StructuredQName("", xml, "space"));
        // validateContent gives a non-null result, so "foo" is rejected as a value of xml:space.
        assertNotNull(space.getSimpleType().validateContent("foo", null, null));
        c.clearSchemaCache();
        // Clearing the cache drops the order declaration and resets urn:m to status 1.
        assertNull(c.getElementDeclaration(order.getFingerprint()));
        assertEquals(1, c.getNamespaceStatus("urn:m"));
    }

    @Test
    void J05_lookup() throws Exception {
        // Declares B, X extending B, T with string content, S restricting xs:int, element e of
        // type X, attribute a, and notation n.
        load(xsd("<xs:complexType name='B'/><xs:complexType name='X'><xs:complexContent><xs:extension base='B'/></xs:complexContent>"
                + "</xs:complexType><xs:complexType name='T'><xs:simpleContent><xs:extension base='xs:string'/></xs:simpleContent>"
                + "</xs:complexType>" + st("S", "xs:int", "") + "<xs:element name='e' type='X'/><xs:attribute name='a'/>"
                + "<xs:notation name='n' public='p'/>", null));
        SchemaType b = c.getSchemaType(q("B")), x = c.getSchemaType(q("X")), s = c.getSchemaType(q("S"));
        assertSame(x, ((ElementDecl) c.getElementDeclaration(c.getNamePool().allocateFingerprint("urn:t", "e"))).getType());
        assertNotNull(c.getAttributeDeclaration(q("a")));
        assertTrue(c.isDeclaredNotation("urn:t", "n"));
        // The first extension listed for B is X, and for xs:string it is T.
        assertSame(x, c.getExtensionsOfType(b).next());
        assertSame(c.getSchemaType(q("T")), c.getExtensionsOfType(BuiltInAtomicType.STRING).next());
        // A third argument of 0 blocks nothing. Blocking EXTENSION makes X from B fail, and
        // blocking RESTRICTION makes S from xs:integer fail, since S restricts xs:int.
        c.checkTypeDerivationIsOK(x, b, 0);
        c.checkTypeDerivationIsOK(s, BuiltInAtomicType.INTEGER, 0);
        assertThrows(SchemaException.class, () -> c.checkTypeDerivationIsOK(x, b, UserDefinedType.EXTENSION));
        assertThrows(SchemaException.class, () -> c.checkTypeDerivationIsOK(s, BuiltInAtomicType.INTEGER, UserDefinedType.RESTRICTION));
        assertTrue(c.getDeclaredSchemaParameters().isEmpty());
        TypeHierarchy th = c.getTypeHierarchy();
        // S is a subtype of xs:integer but not the other way round, and it has no overlap with
        // xs:string.
        assertTrue(th.isSubType((ItemType) s, BuiltInAtomicType.INTEGER));
        assertFalse(th.isSubType(BuiltInAtomicType.INTEGER, (ItemType) s));
        assertEquals(TypeHierarchy.DISJOINT, th.relationship((ItemType) s, BuiltInAtomicType.STRING));
    }

    @Test
    void J06_functionItems() throws Exception {
        // Declares two elements, e and f, so the schema function reports two element declarations.
        load(xsd("<xs:element name='e'/><xs:element name='f'/>", null));
        QNameValue e = new QNameValue(q("e"));
        Function schema = c.getSchemaAsFunctionItem(), f = c.getSchemaComponentAsFunctionItem("element declaration", e);
        assertEquals("Schema", call(schema, "class"));
        GroundedValue elements = (GroundedValue) schema.call(null, new Sequence[]{new StringValue("element declarations")});
        assertEquals(2, elements.getLength());
        assertEquals("Element Declaration", call((Function) elements.head(), "class"));
        assertEquals("e", call(f, "name"));
        // An unknown property key gives an empty result, so call returns null.
        assertNull(call(f, "colour"));
        // e names an element, so looking it up as a type definition finds nothing. xs:string is
        // found as a simple type definition.
        assertNull(c.getSchemaComponentAsFunctionItem("type definition", e));
        assertEquals("Simple Type Definition", call(c.getSchemaComponentAsFunctionItem("type definition",
                new QNameValue(BuiltInAtomicType.STRING.getStructuredQName())), "class"));
        // An unknown component kind throws instead of returning null.
        assertThrows(XPathException.class, () -> c.getSchemaComponentAsFunctionItem("colour", e));
    }

    @Test
    void includeAndImport() throws Exception {
        // Every request gets a urn:t document that includes a.xsd again, with the first location
        // as its system id. This holds even for the import of urn:w.
        c.setSchemaURIResolver(new SchemaURIResolver() {
            public void setConfiguration(Configuration config) {
            }

            public Source[] resolve(String ns, String base, String[] locations) {
                return new Source[]{xsd("<xs:include schemaLocation='a.xsd'/>", locations[0])};
            }
        });
        SchemaException e = assertThrows(SchemaException.class,
                () -> load(xsd("<xs:include schemaLocation='a.xsd'/><xs:import namespace='urn:w' schemaLocation='w.xsd'/>", null)));
        // The import fails because the target namespace does not match, and the message ends with
        // the namespace that was asked for.
        assertTrue(e.getMessage().endsWith("expected \"urn:w\""), e.getMessage());
    }

    @Test
    void schemaErrors() {
        // The log builds up across cases, so each check only asks whether it contains the message
        // for the current case.
        StringBuilder log = new StringBuilder();
        StandardErrorListener listener = new StandardErrorListener(new Logger() {
            public void error(String m) { log.append(m); }
        });
        String list = "<xs:simpleType name='L'><xs:list itemType='xs:int'/></xs:simpleType>" + st("s", "L", "<xs:length value='2'/>");
        // The enumeration cases each break the base: "a" is not an int, "abc" is longer than 2,
        // "1a" starts with a digit and so fails the pattern, "1.50" equals 1.5 and so fails
        // minExclusive, and "1" is a list of length 1 where 2 is required.
        String[][] cases = {{"Unknown type", "<xs:element name='e' type='m'/>"},
                {"Unknown key", "<xs:element name='e'><xs:keyref name='r' refer='m'/></xs:element>"},
                {"not valid", st("t", "xs:int", "<xs:enumeration value='a'/>")},
                {"not valid", st("s", "xs:string", "<xs:maxLength value='2'/>") + st("t", "s", "<xs:enumeration value='abc'/>")},
                {"not valid", st("s", "xs:token", "<xs:pattern value='\\i\\c*'/>") + st("t", "s", "<xs:enumeration value='1a'/>")},
                {"not valid", st("s", "xs:decimal", "<xs:minExclusive value='1.5'/>") + st("t", "s", "<xs:enumeration value='1.50'/>")},
                {"not valid", list + st("t", "s", "<xs:enumeration value='1'/>")},
                {"Bad derivation", "<xs:complexType name='c'><xs:complexContent><xs:extension base='xs:int'/></xs:complexContent></xs:complexType>"},
                {"Circular", st("s", "t", "") + st("t", "s", "")}};
        for (String[] k : cases) {
            // Each bad body must throw a SchemaException whose message contains the case's key.
            // The same message must also have reached the listener.
            SchemaException e = assertThrows(SchemaException.class, () -> c.addSchemaSource(xsd(k[1], null), listener), k[1]);
            assertTrue(e.getMessage().contains(k[0]), e.getMessage());
            assertTrue(log.toString().contains(e.getMessage()), log.toString());
        }
        // A document whose root is not a schema element is refused with "Not a schema".
        assertThrows(SchemaException.class, () -> c.addSchemaSource(new StreamSource(new StringReader("<r/>")), listener));
        assertTrue(log.toString().contains("Not a schema"));
        // valid values pass the facets, so registration (needing the licence) is reached
        assertThrows(LicenseException.class, () -> c.addSchemaSource(xsd(list + st("t", "s", "<xs:enumeration value='1 2'/>")
                + st("w", "xs:decimal", "<xs:minExclusive value='1.5'/>") + st("z", "w", "<xs:enumeration value='1.6'/>"), null), null));
    }
}
