/*
 * Compiles a one-element schema into the configuration, then validates two small documents against
 * it. For each document it prints whether it is valid, then the validity report the validator
 * wrote into a tree. The schema reaches validation through the configuration's super schema, so
 * one compile serves both documents. Each document gets its own validator and report destination.
 * The report is printed by streaming its tree into a Sink that echoes element names, attributes
 * and text.
 */
import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.s9api.SchemaValidatorImpl;
import com.welromex.ee.schema.SchemaCompiler;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.io.StringReader;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// Validates two documents and prints each outcome and validity report. With no licence the schema
// is loaded as the tests load it: compiled, then copied into the super schema.
public class ValidateExample {
    public static void main(String[] args) throws Exception {
        EnterpriseConfiguration config = new EnterpriseConfiguration();
        Processor processor = new Processor(config);
        SchemaCompiler sc = config.newSchemaCompiler();
        // The qty declaration has type positiveInteger, so the document holding 3 passes and the
        // one holding -1 fails.
        String xsd = "<s:schema xmlns:s='http://www.w3.org/2001/XMLSchema'><s:element name='qty' type='s:positiveInteger'/></s:schema>";
        sc.compile(SchemaReader.read(new StreamSource(new StringReader(xsd)), sc, null, null)).copyTo(config.getSuperSchema(), sc);
        for (String doc : new String[] {"<qty>3</qty>", "<qty>-1</qty>"}) {
            SchemaValidatorImpl validator = new SchemaValidatorImpl(processor);
            XdmDestination report = new XdmDestination();
            // A fresh report destination per document, so each printed report covers only that
            // document.
            validator.setValidityReporting(report);
            try {
                // in.xml is only the system identifier attached to the input; the content itself
                // comes from the string.
                validator.validate(new StreamSource(new StringReader(doc), "in.xml"));
                System.out.print(doc + " is valid");
            } catch (SaxonApiException e) {
                System.out.print(doc + " is invalid: " + e.getMessage());
            }
            // The report is printed whether validation passed or threw; events the anonymous Sink
            // does not override are discarded.
            report.getXdmNode().getUnderlyingNode().copy(new Sink(null) {
                public void startElement(NodeName n, SchemaType t, Location l, int p) {
                    System.out.print("\n  " + n.getLocalPart());
                }
                public void attribute(NodeName n, SimpleType t, CharSequence v, Location l, int p) {
                    System.out.print(" " + n.getLocalPart() + "=\"" + v + "\"");
                }
                public void characters(CharSequence s, Location l, int p) { System.out.print(": " + s); }
            }, 0, null);
            System.out.println();
        }
    }
}
