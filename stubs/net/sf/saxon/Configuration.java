// Stand-in for the host engine: only what this project calls.
package net.sf.saxon;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import javax.xml.transform.Source;
import javax.xml.transform.URIResolver;
import net.sf.saxon.event.FilterFactory;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.ResultDocument;
import net.sf.saxon.expr.instruct.SlotManager;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.Optimizer;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.sort.CodepointCollator;
import net.sf.saxon.functions.VendorFunctionLibrary;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.DynamicLoader;
import net.sf.saxon.lib.InvalidityReportGenerator;
import net.sf.saxon.lib.Logger;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.StandardErrorListener;
import net.sf.saxon.lib.StaticQueryContextFactory;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.query.QueryModule;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.StyleNodeFactory;
import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trans.CompilerInfo;
import net.sf.saxon.trans.IAccumulatorManager;
import net.sf.saxon.trans.IAccumulatorRegistry;
import net.sf.saxon.trans.LicenseException;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.SimpleMode;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.SequenceExtent;

public class Configuration {
    private static final String F = "http://saxon.sf.net/feature/";
    protected StaticQueryContext defaultStaticQueryContext;
    protected VendorFunctionLibrary vendorFunctionLibrary;
    protected TypeHierarchy typeHierarchy;
    protected Optimizer optimizer;
    protected int xsdVersion = 10;
    protected int optimizationLevel = 10;
    private final Map<String, Object> properties = new HashMap<>();
    private DynamicLoader dynamicLoader = new DynamicLoader();
    private final Logger logger = new Logger();
    private final StandardErrorListener errorListener = new StandardErrorListener(logger);
    private final NamePool namePool = new NamePool();
    private final ConversionRules conversionRules = new ConversionRules();
    private StaticQueryContextFactory staticQueryContextFactory = new StaticQueryContextFactory();
    private URIResolver uriResolver;

    public Configuration() {
        properties.put(F + "useXsiSchemaLocation", true);
        defaultStaticQueryContext = new StaticQueryContext(this, true);
    }

    private static UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " needs the enterprise edition");
    }

    public String getEditionCode() { return "HE"; }

    /**
     * Any name not handled above is stored as given, with the strings "true" and "false" turned
     * into Booleans; Saxon's Configuration rejects an unrecognised property name with an
     * IllegalArgumentException, which this stub never does.
     */
    public void setConfigurationProperty(String name, Object value) {
        if (name.equals(F + "xsd-version")) {
            xsdVersion = requireString(name, value).equals("1.1") ? 11 : 10;
        } else if (name.equals(F + "optimizationLevel")) {
            optimizationLevel = Integer.parseInt(value.toString());
        } else {
            properties.put(name, "true".equals(value) || "false".equals(value) ? Boolean.valueOf((String) value) : value);
        }
    }

    public Object getConfigurationProperty(String name) {
        return name.equals(F + "xsd-version") ? (xsdVersion == 11 ? "1.1" : "1.0")
                : name.equals(F + "optimizationLevel") ? (Object) optimizationLevel : properties.get(name);
    }

    public boolean getBooleanProperty(String name) {
        Object v = properties.get(name);
        return v != null && v.toString().matches("true|yes|on|1");
    }

    protected void internalSetBooleanProperty(String name, boolean value) { properties.put(name, value); }

    protected String requireString(String name, Object value) {
        if (value instanceof String s) {
            return s;
        }
        throw new IllegalArgumentException("The value of " + name + " must be a string");
    }

    protected Object instantiateClassName(String name, Object value, Class<?> required) {
        Object obj;
        try {
            obj = dynamicLoader.getInstance(requireString(name, value));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot instantiate " + value + " for " + name, e);
        }
        if (!required.isInstance(obj)) {
            throw new IllegalArgumentException(value + " for " + name + " is not a " + required.getName());
        }
        return obj;
    }

    public void setDynamicLoader(DynamicLoader loader) { dynamicLoader = loader; }
    protected Configuration readConfigurationFile(Source source) throws XPathException { throw unsupported("A configuration file"); }
    public static Configuration readConfiguration(Source source) throws XPathException { return ((Configuration) new com.welromex.config.EnterpriseConfiguration()).readConfigurationFile(source); }
    public void setStaticQueryContextFactory(StaticQueryContextFactory factory) { staticQueryContextFactory = factory; }
    public StaticQueryContext newStaticQueryContext() { return staticQueryContextFactory.newStaticQueryContext(this); }
    public void setURIResolver(URIResolver resolver) { uriResolver = resolver; }
    public URIResolver getURIResolver() { return uriResolver; }

    public void setExtensionElementNamespace(String namespace, String factoryClass) throws XPathException {
        properties.put("extension-element-namespace:" + namespace, factoryClass);
    }

    public StandardErrorListener getErrorListener() { return errorListener; }
    public Logger getLogger() { return logger; }
    public NamePool getNamePool() { return namePool; }
    public ConversionRules getConversionRules() { return conversionRules; }
    public int getStripsWhiteSpace() { return 1; }
    public int getXsdVersion() { return xsdVersion; }
    public boolean isValidationWarnings() { return getBooleanProperty(F + "validation-warnings"); }
    public boolean isTiming() { return getBooleanProperty(F + "timing"); }
    public int getStreamability() { return 0; }

    /**
     * Only a null URI, the codepoint collation and the HTML ASCII case-insensitive URI are known
     * here; any other URI, including the UCA collation URIs that Saxon supports, throws FOCH0002.
     */
    public StringCollator getCollation(String uri) throws XPathException {
        if (uri == null || uri.equals(CodepointCollator.getInstance().getCollationURI())) {
            return CodepointCollator.getInstance();
        } else if (uri.equals("http://www.w3.org/2005/xpath-functions/collation/html-ascii-case-insensitive")) {
            return new StringCollator() {
                public String getCollationURI() { return uri; }
                public Comparable<?> getCollationKey(CharSequence s) {
                    return s.codePoints().map(c -> c < 'A' || c > 'Z' ? c : c + 32)
                            .collect(StringBuilder::new, StringBuilder::appendCodePoint, StringBuilder::append).toString();
                }
            };
        }
        throw new XPathException("Unknown collation " + uri, "FOCH0002");
    }

    public boolean isLicensedFeature(int feature) { return false; }

    public void checkLicensedFeature(int feature, String name, int localLicenseId) throws LicenseException {
        throw new LicenseException("Requested feature (" + name + ") requires a licensed edition", 6);
    }

    protected void needEnterpriseEdition() { throw unsupported("This operation"); }
    public PipelineConfiguration makePipelineConfiguration() { return new PipelineConfiguration(this); }
    public StyleNodeFactory makeStyleNodeFactory(Compilation compilation) { return new StyleNodeFactory(this, compilation); }
    public StylesheetPackage makeStylesheetPackage() { return new StylesheetPackage(this); }
    public IAccumulatorRegistry makeAccumulatorRegistry() { throw unsupported("Accumulators"); }
    public IAccumulatorManager makeAccumulatorManager() { throw unsupported("Accumulators"); }
    public VendorFunctionLibrary getVendorFunctionLibrary() { return vendorFunctionLibrary != null ? vendorFunctionLibrary : (vendorFunctionLibrary = new VendorFunctionLibrary()); }
    public TypeHierarchy getTypeHierarchy() { return typeHierarchy != null ? typeHierarchy : (typeHierarchy = new TypeHierarchy(this)); }
    public void setParameterizedURIResolver() { throw unsupported("Parameterized URIs"); }
    public InvalidityReportGenerator createValidityReporter() { return new InvalidityReportGenerator(this); }
    public Object makePackageLoader() { throw unsupported("Package loading"); }
    public SlotManager makeSlotManager() { return new SlotManager(); }
    public XPathParser newExpressionParser(String language, boolean updating, int languageVersion) { throw unsupported("A parser for " + language); }
    public PendingUpdateList newPendingUpdateList() { throw unsupported("XQuery Update"); }
    public FilterFactory makeDocumentProjector(XQueryExpression exp) { return null; }
    public Receiver makeStreamingTransformer(XPathContext context, Mode mode) throws XPathException { throw unsupported("Streaming"); }
    public Optimizer obtainOptimizer() { return optimizer != null ? optimizer : (optimizer = new Optimizer(this)); }

    public XQueryExpression makeXQueryExpression(Expression exp, QueryModule mainModule, boolean streaming) throws XPathException {
        return new XQueryExpression(exp, mainModule, streaming);
    }

    public void processResultDocument(ResultDocument instruction, Expression content, XPathContext context) throws XPathException {
        instruction.processInstruction(content, context);
    }

    public Sequence makeClosure(Expression expression, int ref, XPathContext context) throws XPathException {
        return makeSequenceExtent(expression, ref, context);
    }

    public Sequence makeSequenceExtent(Expression expression, int ref, XPathContext context) throws XPathException {
        return SequenceExtent.makeSequenceExtent(expression.iterate(context));
    }

    public void declareBuiltInExtensionElementNamespaces() { }
    public SimpleMode makeMode(StructuredQName modeName, CompilerInfo compilerInfo) { return new SimpleMode(modeName); }
    public XPathContextMajor.ThreadManager makeThreadManager() { return null; }
    public CompilerInfo makeCompilerInfo() { return new CompilerInfo(this); }
    public void addSchemaForBuiltInNamespace(String namespace) { }
    public boolean isSchemaAvailable(String targetNamespace) { return false; }
    public Set<String> getImportedNamespaces() { return Collections.emptySet(); }
    public void sealNamespace(String namespace) { }
    public String readSchema(PipelineConfiguration pipe, String baseURI, String schemaLocation, String expected) throws SchemaException { throw unsupported("Schema processing"); }
    public Collection<GlobalParam> getDeclaredSchemaParameters() { return Collections.emptyList(); }
    public Iterator<? extends SchemaType> getExtensionsOfType(SchemaType type) { return Collections.emptyIterator(); }
    public void importComponents(Source source) throws XPathException { throw unsupported("Importing schema components"); }
    public void exportComponents(Receiver out) throws XPathException { throw unsupported("Exporting schema components"); }
    public void clearSchemaCache() { }
    public Function getSchemaAsFunctionItem() { return null; }
    public Function getSchemaComponentAsFunctionItem(String kind, QNameValue name) throws XPathException { return null; }
    public SchemaDeclaration getElementDeclaration(int fingerprint) { return null; }
    public SchemaDeclaration getElementDeclaration(StructuredQName name) { return null; }
    public SchemaDeclaration getAttributeDeclaration(int fingerprint) { return null; }
    public SchemaDeclaration getAttributeDeclaration(StructuredQName name) { return null; }

    public SchemaType getSchemaType(StructuredQName name) {
        return name.hasURI("http://www.w3.org/2001/XMLSchema") ? BuiltInType.getSchemaTypeByLocalName(name.getLocalPart()) : null;
    }

    public boolean isDeclaredNotation(String uri, String local) { return false; }
    public void checkTypeDerivationIsOK(SchemaType derived, SchemaType base, int block) throws SchemaException { throw unsupported("Checking type derivation"); }
    public void prepareValidationReporting(XPathContext context, ParseOptions options) throws XPathException { }
    public Receiver getDocumentValidator(Receiver receiver, String systemId, ParseOptions options) { return receiver; }
    public SequenceReceiver getElementValidator(SequenceReceiver receiver, ParseOptions options, Location location) throws XPathException { return receiver; }
    public SimpleType validateAttribute(StructuredQName name, CharSequence value, int validation) throws ValidationException { return BuiltInAtomicType.UNTYPED_ATOMIC; }
    public Receiver getAnnotationStripper(Receiver destination) { return destination; }
}
