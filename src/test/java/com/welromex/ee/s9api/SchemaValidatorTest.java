/*
 * Runs SchemaValidatorImpl against a small schema held by the configuration's super schema:
 * element r of type R, which holds up to nine xs:int elements named i. Results go into one
 * XdmDestination, and show flattens it into a string of start tags, type annotations, attributes
 * and text. The tests cover plain validation, a forced document element name or type, validity
 * reports, validating several sources, error handlers, statistics and lax mode. The system id of
 * each source is its length as text, which keeps the reports predictable.
 */
package com.welromex.ee.s9api;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.SchemaCompiler;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.io.StringReader;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.lib.StandardErrorListener;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.UntypedAtomicValue;
import org.junit.jupiter.api.Test;

class SchemaValidatorTest {
    EnterpriseConfiguration c = new EnterpriseConfiguration();
    SchemaValidatorImpl v = new SchemaValidatorImpl(new Processor(c));
    XdmDestination d = new XdmDestination();
    String err = "<error code=cvc-datatype-valid.1 path=/r/i line=2 column=5Invalid xs:int value \"x\"";

    SchemaValidatorTest() throws Exception {
        SchemaCompiler sc = c.newSchemaCompiler();
        sc.compile(SchemaReader.read(new StreamSource(new StringReader("<s:schema xmlns:s='http://www.w3.org/2001/XMLSchema'>"
                + "<s:element name='r' type='R'/><s:complexType name='R'><s:sequence><s:element name='i' type='s:int' "
                + "maxOccurs='9'/></s:sequence></s:complexType></s:schema>")), sc, null, null)).copyTo(c.getSuperSchema(), sc);
    }

    StreamSource src(String xml) {
        // The system id is the text length, so "<r><i>1</i></r>" has 15 characters and gets system
        // id 15, while "<r>\n <i>x</i></r>" has 17 and gets 17.
        return new StreamSource(new StringReader(xml), xml.length() + "");
    }

    QName q(String s) {
        return new QName(new StructuredQName("", "", s));
    }

    /**
     * Prints each start tag as "<name", then ":type" unless the node is untyped, then " att=value"
     * for each attribute, then the text. End tags are not printed.
     */
    String show() throws Exception {
        StringBuilder b = new StringBuilder();
        d.getXdmNode().getUnderlyingNode().copy(new Sink(null) {
            public void startElement(NodeName e, SchemaType t, Location l, int p) {
                b.append("<" + e.getLocalPart() + (t == Untyped.getInstance() ? "" : ":" + t.getStructuredQName()));
            }
            public void attribute(NodeName a, SimpleType t, CharSequence s, Location l, int p) { b.append(" " + a.getLocalPart() + "=" + s); }
            public void characters(CharSequence s, Location l, int p) { b.append(s); }
        }, 0, null);
        return b.toString();
    }

    @Test
    void J10_validator() throws Exception {
        v.setDestination(d);
        v.validate(src("<r><i>1</i></r>"));
        assertEquals("<r:R<i:xs:int1", show());
        // A document that is not complete XML makes validate throw.
        assertThrows(SaxonApiException.class, () -> v.validate(src("<r>")));
        v.setDocumentElementName(q("i"));
        // Once the document element name is required to be i, the r document is rejected.
        assertThrows(SaxonApiException.class, () -> v.validate(src("<r><i>1</i></r>")));
        // With only the type forced to R, an undeclared document element x is accepted and
        // annotated as R.
        v.setDocumentElementTypeName(q("R"));
        GlobalParam p = new GlobalParam();
        p.setVariableQName(q("p").getStructuredQName());
        // The parameter is declared in the super schema's global params, and the untyped value "5"
        // is then given for it.
        p.setRequiredType(new SequenceType(BuiltInAtomicType.INTEGER, 16384));
        c.getSuperSchema().getGlobalParams().add(p);
        v.setParameter(q("p"), XdmValue.wrap(new UntypedAtomicValue("5")));
        v.validate(src("<x><i>2</i></x>"));
        assertEquals("<x:R<i:xs:int2", show());
        v.setDocumentElementTypeName(new QName(new StructuredQName("", "http://www.w3.org/2001/XMLSchema", "anyType")));
        // Forcing xs:anyType lets undeclared content through, and show prints every node as
        // untyped.
        v.validate(src("<x><y/></x>"));
        assertEquals("<x<y", show());
    }

    @Test
    void report() throws Exception {
        // Reports go to d. validate still throws for the invalid int, but the report is written
        // first.
        v.setValidityReporting(d);
        assertThrows(SaxonApiException.class, () -> v.validate(src("<r>\n <i>x</i></r>")));
        assertEquals("<validation-report system-id=17 xsd-version=1.0" + err, show());
    }

    @Test
    void multiple() throws Exception {
        v.setValidityReporting(d);
        // The two reports may come in any order, so the output is split on each report's start tag
        // and compared as a set.
        v.validateMultiple(List.of(src("<r><i>1</i></r>"), src("<r>\n <i>x</i></r>")));
        assertEquals(Set.of("<validation-reports", "system-id=15 xsd-version=1.0", "system-id=17 xsd-version=1.0" + err),
                Set.of(show().split("<validation-report ")));
        v.setDestination(d);
        // With a destination set as well, validateMultiple of an empty list throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> v.validateMultiple(List.of()));
    }

    @Test
    void handlers() throws Exception {
        List<String> seen = new Vector<>();
        // One invalid document out of two produces exactly one error message for the listener.
        v.setErrorListener(new StandardErrorListener(new Logger() { public void error(String m) { seen.add(m); } }));
        v.validateMultiple(List.of(src("<r><i>1</i></r>"), src("<r><i>x</i></r>")));
        assertEquals(1, seen.size());
        // A listener that throws turns the failure into a SaxonApiException from validateMultiple.
        v.setErrorListener(new StandardErrorListener(new Logger() { public void error(String m) { throw new AssertionError(); } }));
        assertThrows(SaxonApiException.class, () -> v.validateMultiple(List.of(src("<r><i>x</i></r>"))));
        // With a null invalidity handler, a valid document still validates.
        v.setInvalidityHandler(null);
        v.validate(src("<r><i>1</i></r>"));
    }

    @Test
    void statistics() throws Exception {
        v.setCollectStatistics(true);
        v.validate(src("<r><i>1</i><i>2</i></r>"));
        v.reportValidationStatistics(d);
        // The output is split on "<" and the parts compared as a set: i and xs:int are counted
        // twice, and r and R once each.
        assertEquals(Set.of("", "validation-statistics", "element name=i count=2", "element name=r count=1", "type name=xs:int count=2",
                "type name=R count=1"), Set.of(show().split("<")));
    }

    @Test
    void unknownType() {
        // An undeclared type name is rejected as soon as it is set, before any validation runs.
        assertThrows(SaxonApiException.class, () -> v.setDocumentElementTypeName(q("Z")));
    }

    @Test
    void lax() throws Exception {
        // In lax mode the undeclared wrapper q is let through, but the declared r inside it is
        // still checked, so x as an int still fails.
        v.setLax(true);
        v.validate(src("<q><r><i>1</i></r></q>"));
        assertThrows(SaxonApiException.class, () -> v.validate(src("<q><r><i>x</i></r></q>")));
    }
}
