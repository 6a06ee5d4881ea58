/*
 * Exercises an EnterpriseConfiguration that has no licence. Some licensed operations throw
 * LicenseException, and others fall back to non-EE classes. The class also covers reading
 * configuration files, choosing an expression parser by language and version, and factory methods
 * that return EE-specific objects. Each test gets a fresh configuration from the field
 * initializer. Within a test, an early setting such as resultDocumentThreads or
 * allow-multithreading affects every later call.
 */
package com.welromex.config;

import static org.junit.jupiter.api.Assertions.*;

import com.welromex.ee.config.StandardFunctionsEE;
import com.welromex.ee.config.TypeHierarchyEE;
import com.welromex.ee.optim.OptimizerEE;
import com.welromex.ee.optim.StaticQueryContextEE;
import com.welromex.ee.optim.XQueryExpressionEE;
import com.welromex.ee.packages.PrincipalStylesheetModuleEE;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.stream.AccumulatorManagerEE;
import com.welromex.ee.stream.AccumulatorRegistryEE;
import com.welromex.ee.trans.StylesheetPackageEE;
import com.welromex.ee.trans.ThreadManagerEE;
import com.welromex.ee.update.PendingUpdateListImpl;
import com.welromex.ee.update.XQueryParserEE;
import com.welromex.ee.validate.InvalidityReportGeneratorEE;
import com.welromex.expr.XPathParserPE;
import com.welromex.trans.ModePE;
import com.welromex.xslt3.PatternParser30;
import com.welromex.xslt3.style.XSLMode;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.expr.Literal;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.SystemFunctionCall;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.ResultDocument;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.functions.SystemFunction;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.PatternParser20;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StyleNodeFactory;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.style.XSLPackage;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.StringValue;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicenceAndFactoriesTest {
    private static final String F = "http://saxon.sf.net/feature/";
    private final EnterpriseConfiguration config = new EnterpriseConfiguration();

    @Test
    void J02_licensedFeatureRefused() {
        // Feature 2 is checked under the name "streaming". The message ends with a sentence built
        // from that name, and the reason code is LICENSE_NOT_FOUND.
        LicenseException e = assertThrows(LicenseException.class, () -> config.checkLicensedFeature(2, "streaming", 0));
        assertTrue(e.getMessage().endsWith("A license is needed to use streaming"));
        assertEquals(ProfessionalConfiguration.LICENSE_NOT_FOUND, e.getReason());
        // Feature 8 is only queried, so it reports false without throwing.
        assertFalse(config.isLicensedFeature(8));
    }

    @Test
    void licensedBranchesRefuse() {
        // Each of these licensed operations throws. newExpressionParser is the exception: it
        // throws IllegalArgumentException, because "XP" with the second argument true is refused,
        // while the same call with false succeeds in J11.
        assertThrows(LicenseException.class, () -> config.addSchema(config.getSuperSchema()));
        assertThrows(LicenseException.class, () -> config.addSurrogateSchema("urn:a"));
        assertThrows(LicenseException.class, () -> config.setStreamability(1));
        assertThrows(LicenseException.class, () -> config.makeDocumentProjector(new PathMap.PathMapRoot()));
        assertThrows(IllegalArgumentException.class, () -> config.newExpressionParser("XP", true, 30));
    }

    @Test
    void unlicensedBranchesFallBack(@TempDir Path dir) throws Exception {
        // Without a licence the plain StylesheetPackage is made, not the StylesheetPackageEE that
        // J26 builds directly.
        assertEquals(StylesheetPackage.class, config.makeStylesheetPackage().getClass());
        CompilerInfo info = config.makeCompilerInfo();
        ((PatternOptimizationEE) info.getPatternOptimization()).setOptimize(true);
        // The mode is a ModePE even with pattern optimisation switched on in the compiler info.
        assertEquals(ModePE.class, config.makeMode(new StructuredQName("", "", "m"), info).getClass());
        assertFalse(config.obtainOptimizer() instanceof OptimizerEE);
        assertEquals("VendorFunctionLibrary", config.getVendorFunctionLibrary().getClass().getSimpleName());
        // Streamability reports 0, and asking for a multithreaded mapping iterator returns an
        // ordinary ItemMappingIterator.
        assertEquals(0, config.getStreamability());
        assertEquals(ItemMappingIterator.class, config.getMultithreadedItemMappingIterator(
                new ListIterator(List.of()), item -> item).getClass());
        Compilation c = new Compilation(config, info);
        c.setPackageData(new PackageData(config));
        assertEquals(StyleNodeFactory.class, config.makeStyleNodeFactory(c).getClass());
        // Attribute validation falls back to xs:untypedAtomic for the value "x".
        assertSame(BuiltInAtomicType.UNTYPED_ATOMIC, config.validateAttribute(new StructuredQName("", "", "a"), "x", 1));
        // Four result-document threads are requested, and the context gets a thread manager from
        // the same configuration. The read of r.txt right after processResultDocument therefore
        // requires the file to be written by the time that call returns.
        config.setConfigurationProperty(F + "resultDocumentThreads", "4");
        XPathContextMajor context = new XPathContextMajor(config);
        context.setThreadManager(config.makeThreadManager());
        Path out = dir.resolve("r.txt");
        Literal content = new Literal(new StringValue("done"));
        // The href is the file URI of r.txt in the temporary directory, and the content is the
        // literal "done".
        config.processResultDocument(new ResultDocument(new Literal(new StringValue(out.toUri().toString())), content, true), content, context);
        assertEquals("done", Files.readString(out));
    }

    /**
     * Wraps inline XML text as a source with no system id.
     */
    private static StreamSource source(String xml) {
        return new StreamSource(new StringReader(xml));
    }

    @Test
    void J03_configurationFile() throws XPathException {
        // The cast holds because readConfiguration returns an EnterpriseConfiguration here. The
        // global element sets the occurrence limits and timing.
        EnterpriseConfiguration read = (EnterpriseConfiguration) Configuration.readConfiguration(
                source("<configuration><global occurrenceLimits='10,50' timing='true'/></configuration>"));
        assertArrayEquals(new int[]{10, 50}, read.getOccurrenceLimits());
        assertTrue(read.isTiming());
    }

    @Test
    void badConfigurationFiles(@TempDir Path dir) {
        // Three refusals: text cut off inside a tag, a root element other than configuration, and
        // occurrence limits with equal bounds. A file that does not exist is refused the same way.
        for (String doc : new String[]{"<configuration><global", "<config/>",
                "<configuration><global occurrenceLimits='5,5'/></configuration>"}) {
            assertThrows(XPathException.class, () -> config.readConfigurationFile(source(doc)), doc);
        }
        StreamSource missing = new StreamSource(dir.resolve("none.xml").toUri().toString());
        assertThrows(XPathException.class, () -> config.readConfigurationFile(missing));
    }

    @Test
    void J11_expressionParsers() {
        // Each row holds language, requested version, expected parser class and resulting language
        // version. XQuery at 0 yields 30. XPath 20 falls to the plain XPathParser. A pattern at 31
        // gets PatternParser30 and version 30.
        Object[][] cases = {{"XQ", 10, XQueryParserEE.class, 10}, {"XQ", 0, XQueryParserEE.class, 30},
                {"XQ", 31, XQueryParserEE.class, 31}, {"XP", 20, XPathParser.class, 20}, {"XP", 30, XPathParserPE.class, 30},
                {"XP", 31, XPathParserPE.class, 31}, {"PATTERN", 30, PatternParser30.class, 30}, {"PATTERN", 31, PatternParser30.class, 30}, {"PATTERN", 20, PatternParser20.class, 20}};
        for (Object[] k : cases) {
            XPathParser p = config.newExpressionParser((String) k[0], false, (Integer) k[1]);
            assertEquals(k[2], p.getClass());
            assertEquals(k[3], p.getLanguageVersion());
        }
        // XQuery 20, XPath 10 and the language code "XSLT" are all refused.
        for (Object[] k : new Object[][]{{"XQ", 20}, {"XP", 10}, {"XSLT", 30}}) {
            assertThrows(IllegalArgumentException.class, () -> config.newExpressionParser((String) k[0], false, (Integer) k[1]));
        }
    }

    @Test
    void J26_factories(@TempDir Path dir) throws Exception {
        StyleNodeFactory f = config.makeStyleNodeFactory(new Compilation(config, config.makeCompilerInfo()));
        // The package element is made with no parent, then serves as parent of the mode element,
        // which must come out as XSLMode.
        StyleElement pack = f.makeElementNode(new FingerprintedQName("xsl", StyleElement.XSLT, "package"), null, "p.xsl", 1);
        assertInstanceOf(XSLMode.class, f.makeElementNode(new FingerprintedQName("xsl", StyleElement.XSLT, "mode"), pack, "p.xsl", 2));
        assertInstanceOf(PrincipalStylesheetModuleEE.class, f.newPrincipalModule((XSLPackage) pack));
        assertInstanceOf(AccumulatorRegistryEE.class, new StylesheetPackageEE(config).getAccumulatorRegistry());
        assertInstanceOf(AccumulatorManagerEE.class, config.makeAccumulatorManager());
        assertInstanceOf(TypeHierarchyEE.class, config.getTypeHierarchy());
        // The type hierarchy is created once and the same instance is returned on later calls.
        assertSame(config.getTypeHierarchy(), config.getTypeHierarchy());
        assertTrue(config.getTypeHierarchy().isSubType(BuiltInAtomicType.INTEGER, BuiltInAtomicType.DECIMAL));
        Files.writeString(dir.resolve("d.xml"), "<d/>");
        // With the parameterized resolver, "d.xml?a=1" resolved against b.xml gives the plain
        // d.xml URI in the same directory, so the query part is dropped from the system id.
        config.setParameterizedURIResolver();
        Source s = config.getURIResolver().resolve("d.xml?a=1", dir.resolve("b.xml").toFile().toURI().toString());
        assertEquals(dir.resolve("d.xml").toFile().toURI().toString(), s.getSystemId());
        assertInstanceOf(InvalidityReportGeneratorEE.class, config.createValidityReporter());
        assertInstanceOf(PendingUpdateListImpl.class, config.newPendingUpdateList());
        assertInstanceOf(XQueryExpressionEE.class, config.makeXQueryExpression(new Literal(new StringValue("q")), null, false));
        assertInstanceOf(ThreadManagerEE.class, config.makeThreadManager());
        assertInstanceOf(PatternOptimizationEE.class, config.makeCompilerInfo().getPatternOptimization());
        // Declaring the built-in extension namespaces stores the element factory class name as a
        // property keyed by the namespace.
        config.declareBuiltInExtensionElementNamespaces();
        assertEquals("com.welromex.xsltextn.style.SaxonElementFactory",
                config.getConfigurationProperty("extension-element-namespace:http://saxon.sf.net/"));
        // The pipeline configuration carries the same schema resolver instance as the
        // configuration.
        assertSame(config.getSchemaURIResolver(), config.makePipelineConfiguration().getSchemaURIResolver());
        assertInstanceOf(StaticQueryContextEE.class, config.newStaticQueryContext());
        // With multithreading turned off, makeThreadManager returns null instead of the
        // ThreadManagerEE returned earlier in this test.
        config.setConfigurationProperty(F + "allow-multithreading", false);
        assertNull(config.makeThreadManager());
        // The snapshot call, made with no arguments and a null context, resolves to the EE
        // implementation.
        assertTrue(((SystemFunctionCall) SystemFunction.makeCall("snapshot", null)).isCallOn(StandardFunctionsEE.Snapshot.class));
    }
}
