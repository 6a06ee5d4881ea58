/*
 * Exercises the schema validators of EnterpriseConfiguration against one small inline schema. The
 * constructor compiles that schema into the configuration's super-schema. It then sets up shared
 * ParseOptions, an error listener that records each ValidationException as "code path line", and a
 * Sink that prints every typed event as text. Each test adjusts the options and pushes an XML
 * string through a validator into the Sink with run, then compares the printed events; codes
 * instead collects the error codes of a run that must fail. JUnit builds a fresh instance for each
 * test by default, so options changed in one test do not leak into the next.
 */
package com.welromex.ee.validate;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.AttributeDecl;
import com.welromex.ee.schema.SchemaCompiler;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sender;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.StandardErrorListener;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.ValidationException;
import org.junit.jupiter.api.Test;

class ValidationTest {
    private final EnterpriseConfiguration c = new EnterpriseConfiguration();
    private final List<String> errors = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private final ParseOptions o = new ParseOptions();
    /**
     * Prints each event the validator passes on: an element as < plus its name and type, an
     * attribute as a space, its name, type and value, and text as it is. End events are not
     * overridden, so no closing tags appear; <i k='1' id='z'>7</i> prints as <i:I= k:int=1
     * id:ID=z7.
     */
    private final Sink sink = new Sink(c.makePipelineConfiguration()) {
        public void startElement(NodeName n, SchemaType t, Location l, int p) { out.append("<" + n.getLocalPart() + name(t)); }
        public void attribute(NodeName n, SimpleType t, CharSequence v, Location l, int p) { out.append(" " + n.getLocalPart() + name(t) + v); }
        public void characters(CharSequence s, Location l, int p) { out.append(s); }
    };

    ValidationTest() throws Exception {
        SchemaCompiler sc = c.newSchemaCompiler();
        sc.compile(SchemaReader.read(new StreamSource(new StringReader("<s:schema xmlns:s='http://www.w3.org/2001/XMLSchema'>"
                + "<s:element name='r'><s:complexType><s:sequence><s:element name='i' type='I' minOccurs='0' maxOccurs='2'/>"
                + "<s:element name='n' type='s:string' nillable='true' minOccurs='0'/><s:element name='x' type='B' minOccurs='0'/>"
                + "</s:sequence><s:attribute name='a' type='s:int' use='required'/><s:attribute name='d' default='x'/><s:attribute name='v' type='s:int' fixed='5'/></s:complexType>"
                + "<s:key name='k'><s:selector xpath='i'/><s:field xpath='@k'/></s:key><s:keyref name='f' refer='k'>"
                + "<s:selector xpath='i'/><s:field xpath='@f'/></s:keyref></s:element><s:attribute name='g' type='s:int'/>"
                + "<s:complexType name='I'><s:simpleContent><s:extension base='s:int'><s:attribute name='k' type='s:int'/><s:attribute name='f' type='s:int'/>"
                + "<s:attribute name='id' type='s:ID'/><s:attribute name='ref' type='s:IDREF'/><s:attribute name='e' type='s:ENTITY'/>"
                + "</s:extension></s:simpleContent></s:complexType><s:complexType name='B'><s:sequence><s:element name='y' "
                + "minOccurs='0'/></s:sequence></s:complexType><s:complexType name='D'><s:complexContent><s:extension base='B'/>"
                + "</s:complexContent></s:complexType></s:schema>")), sc, null, null)).copyTo(c.getSuperSchema(), sc);
        sink.getPipelineConfiguration().setHostLanguage(52);
        // Collects every reported error instead of printing it; only codes clears this list, so
        // records pile up across runs within one test.
        o.setErrorListener(new StandardErrorListener(null) {
            public void error(TransformerException e) {
                // Every error reaching here is cast to ValidationException so that its path and
                // locator can be read; any other exception type would fail the cast.
                ValidationException v = (ValidationException) e;
                errors.add(v.getErrorCode() + " " + v.getPath() + " " + v.getLocator().getLineNumber());
            }
        });
        o.setSchemaValidationMode(1);
    }

    private static String name(SchemaType t) {
        StructuredQName n = t.getStructuredQName();
        return t == BuiltInAtomicType.UNTYPED_ATOMIC ? "=" : ":" + (n == null ? "#" : n.getLocalPart()) + "=";
    }

    private static StructuredQName q(String s) {
        return new StructuredQName("", "", s);
    }

    /**
     * out is reset first so the returned string holds only this run's events, even if an earlier
     * run stopped partway through with an exception.
     */
    private String run(String xml, Receiver r) throws XPathException {
        out.setLength(0);
        Sender.send(new StreamSource(new StringReader(xml)), r, o);
        return out.toString();
    }

    private String run(String xml) throws XPathException {
        return run(xml, c.getDocumentValidator(sink, null, o));
    }

    /**
     * Clears errors, requires the run to fail, then keeps from each record only its code with the
     * first four characters cut off, so the result compares as a string such as [elt.1].
     */
    private String codes(String xml) {
        errors.clear();
        assertThrows(XPathException.class, () -> run(xml));
        return errors.stream().map(e -> e.split(" ")[0].substring(4)).toList().toString();
    }

    @Test
    void J08_documentValidation() throws Exception {
        // v='05' passes the fixed value 5 as an int and keeps its own lexical form, while the
        // omitted d gets its default x after the given attributes.
        assertEquals("<r:#= a:int=1 v:int=05 d=x<i:I= k:int=1 id:ID=z7<n:string=", run("<r a='1' v='05'><i k='1' id='z'>7</i><n/></r>"));
        sink.getPipelineConfiguration().setHostLanguage(50);
        assertEquals("XTTE1510", assertThrows(XPathException.class, () -> run("<r a='1'>\n<i k='2'>q</i></r>")).getErrorCode());
        assertEquals(List.of("XTTE1510 /r/i 2"), errors);
        // With this set, the same document no longer throws and the output goes on past the bad
        // content; errors was not cleared, so its size of 2 is the earlier record plus one new
        // one.
        o.setContinueAfterValidationErrors(true);
        assertEquals("<r:#= a:int=1 d=x v:int=5<i:I= k:int=2q", run("<r a='1'>\n<i k='2'>q</i></r>"));
        assertEquals(2, errors.size());
    }

    @Test
    void J09_elementValidation() throws Exception {
        Location loc = ExplicitLocation.UNKNOWN_LOCATION;
        // With mode 8, the top-level type I, not an element declaration, decides how i is
        // validated.
        o.setSchemaValidationMode(8);
        o.setTopLevelType(c.getSchemaType(q("I")));
        assertEquals("<i:I= k:int=17", run("<i k='1'>7</i>", c.getElementValidator(sink, o, loc)));
        o.setSchemaValidationMode(1);
        o.setTopLevelType(null);
        // Mode 1 with neither a top-level type nor a top-level element leaves getElementValidator
        // nothing to validate against, and it rejects the options.
        assertThrows(IllegalArgumentException.class, () -> c.getElementValidator(sink, o, loc));
        o.setTopLevelElement(q("r"));
        // r lacks its required attribute a; once errors may continue, the same input prints r with
        // its default d and fixed v added.
        assertThrows(XPathException.class, () -> run("<r/>", c.getElementValidator(sink, o, loc)));
        o.setContinueAfterValidationErrors(true);
        assertEquals("<r:#= d=x v:int=5", run("<r/>", c.getElementValidator(sink, o, loc)));
        // For the global int attribute g, validateAttribute returns untypedAtomic for x, while the
        // declared type's validateContent gives a non-null result for the same text.
        assertSame(BuiltInAtomicType.UNTYPED_ATOMIC, c.validateAttribute(q("g"), "x", 1));
        assertNotNull(((AttributeDecl) c.getAttributeDeclaration(q("g"))).getSimpleType().validateContent("x", null, null));
    }

    @Test
    void invalidities() throws Exception {
        // One document with eight faults: a='x' is not an int, z is undeclared, the text q sits in
        // an int element, id a is given twice, a third i exceeds maxOccurs 2, u is undeclared, key
        // value 1 repeats, and IDREF b matches no ID. All eight are reported before the run fails.
        assertEquals("[datatype-valid.1, complex-type.3.2.2, datatype-valid.1, id.2, complex-type.2.4, "
                + "complex-type.2.4, identity-constraint.4.2, id.1]",
                codes("<r a='x' z='1'><i k='1' id='a' ref='b'>q</i><i k='1' id='a'>1</i><i k='2'>3</i><u/></r>"));
        assertEquals("[complex-type.4, complex-type.2.3]", codes("<r>t</r>"));
        // v='6' differs from the fixed value 5; a is present, so only this fault is reported.
        assertEquals("[au]", codes("<r a='1' v='6'/>"));
        // With a limit of 1, only one code is recorded: the one for the undeclared root q.
        o.setValidationErrorLimit(1);
        assertEquals("[elt.1]", codes("<q><r/></q>"));
    }

    @Test
    void modes() throws Exception {
        // Mode 3 adds no validator at all, so the Sink itself comes back.
        o.setSchemaValidationMode(3);
        assertSame(sink, c.getDocumentValidator(sink, null, o));
        // Mode 4 gives a SkipValidator; with top-level type B set, x is still typed B, while its
        // child y prints as untyped.
        o.setSchemaValidationMode(4);
        assertTrue(c.getDocumentValidator(sink, null, o) instanceof SkipValidator);
        o.setTopLevelType(c.getSchemaType(q("B")));
        assertEquals("<x:B=<y:untyped=", run("<x><y/></x>"));
        o.setTopLevelType(null);
        // In mode 2, the undeclared root q passes as untyped while the declared r inside it is
        // validated, defaults included; naming r as the top-level element then makes the root i an
        // error.
        o.setSchemaValidationMode(2);
        assertEquals("<q:untyped=<r:#= a:int=1 d=x v:int=5", run("<q><r a='1'/></q>"));
        o.setTopLevelElement(q("r"));
        assertEquals("[elt.1]", codes("<i>1</i>"));
    }

    @Test
    void xsiTypeAndNil() throws Exception {
        String r = "<r a='1' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>";
        // xsi:nil lets n be empty and xsi:type switches x to D, an extension of B; the second
        // document misuses both, and its first error is reported at /r/i.
        assertTrue(run(r + "<n xsi:nil='true'/><x xsi:type='D'/></r>").contains("<x:D="));
        assertEquals("[elt.4.2, elt.3.1, elt.3.2.1, elt.4.3]",
                codes(r + "<i k='1' xsi:nil='1' xsi:type='Q'>1</i><n xsi:nil='true'>t</n><x xsi:type='I'/></r>"));
        assertEquals("/r/i", errors.get(0).split(" ")[1]);
    }

    @Test
    void idsAndKeys() throws Exception {
        o.setCheckEntityReferences(true);
        // Key and keyref compare typed values: k='5' and k='05' are the same int 5, so the key
        // repeats, while f='005' finds that key and adds no error.
        assertEquals("[identity-constraint.4.2]", codes("<r a='1'><i k='5'>1</i><i k='05' f='005'>2</i></r>"));
        // With entity checking on, e='p' names a declared unparsed entity and passes, while e='q'
        // does not; f='3' refers to no key value.
        assertEquals("[datatype-valid.1, identity-constraint.4.3]", codes("<!DOCTYPE r [<!NOTATION n SYSTEM ''>"
                + "<!ENTITY p SYSTEM 'p' NDATA n>]><r a='1'><i k='1' id='a' e='p'>1</i><i k='2' f='3' ref='a' e='q'>2</i></r>"));
    }

    @Test
    void stripper() throws Exception {
        // Whitespace-only text between elements is dropped, but the single space inside the string
        // element n is kept, which is why the output ends with n:string= and a space.
        assertEquals("<r:#= a:int=1 d=x v:int=5<n:string= ", run("<r a='1'>\n <n> </n> </r>"));
    }
}
