package com.welromex.config;

import com.welromex.config.ee.StandardSchemaResolver;
import com.welromex.ee.config.ConfigurationReaderEE;
import com.welromex.ee.config.DynamicLoaderEE;
import com.welromex.ee.config.StandardFunctionsEE;
import com.welromex.ee.config.StyleNodeFactoryEE;
import com.welromex.ee.config.TypeHierarchyEE;
import com.welromex.ee.extfn.VendorFunctionLibraryEE;
import com.welromex.ee.optim.IndexedValue;
import com.welromex.ee.optim.MultithreadedItemMappingIterator;
import com.welromex.ee.optim.OptimizerEE;
import com.welromex.ee.optim.StaticQueryContextEE;
import com.welromex.ee.optim.XQueryExpressionEE;
import com.welromex.ee.pattern.PatternOptimizationEE;
import com.welromex.ee.schema.AttributeDecl;
import com.welromex.ee.schema.AttributeGroupDecl;
import com.welromex.ee.schema.ElementDecl;
import com.welromex.ee.schema.IdentityConstraint;
import com.welromex.ee.schema.ModelGroupDefinition;
import com.welromex.ee.schema.Notation;
import com.welromex.ee.schema.PreparedSchema;
import com.welromex.ee.schema.SchemaCompiler;
import com.welromex.ee.schema.SchemaModelLoader;
import com.welromex.ee.schema.SchemaModelSerializer;
import com.welromex.ee.schema.SingleNamespaceSchema;
import com.welromex.ee.schema.UserComplexType;
import com.welromex.ee.schema.UserDefinedType;
import com.welromex.ee.schema.UserSimpleType;
import com.welromex.ee.schema.sdoc.SchemaDocument;
import com.welromex.ee.schema.sdoc.SchemaReader;
import com.welromex.ee.schema.sdoc.XMLNamespaceSchema;
import com.welromex.ee.schema.sdoc.XSINamespaceSchema;
import com.welromex.ee.stream.AccumulatorManagerEE;
import com.welromex.ee.stream.AccumulatorRegistryEE;
import com.welromex.ee.stream.ContentDetector;
import com.welromex.ee.stream.ManualGroupIterator;
import com.welromex.ee.stream.ManualRegexIterator;
import com.welromex.ee.stream.Projector;
import com.welromex.ee.stream.feed.DecomposingFeed;
import com.welromex.ee.stream.watch.AccumulatorWatch;
import com.welromex.ee.stream.watch.ApplyTemplatesAction;
import com.welromex.ee.stream.watch.Trigger;
import com.welromex.ee.stream.watch.Watch;
import com.welromex.ee.stream.watch.WatchManager;
import com.welromex.ee.trans.ModeEE;
import com.welromex.ee.trans.ModeExperimental;
import com.welromex.ee.trans.Outcome;
import com.welromex.ee.trans.PackageLoaderEE;
import com.welromex.ee.trans.StylesheetPackageEE;
import com.welromex.ee.trans.ThreadManagerEE;
import com.welromex.ee.update.PendingUpdateListImpl;
import com.welromex.ee.update.XQueryParserEE;
import com.welromex.ee.validate.AssertionTreeBuilder;
import com.welromex.ee.validate.ConstraintChecker;
import com.welromex.ee.validate.ContentValidator;
import com.welromex.ee.validate.EntityValidator;
import com.welromex.ee.validate.IdValidator;
import com.welromex.ee.validate.IgnorableWhitespaceStripper;
import com.welromex.ee.validate.InvalidityReportGeneratorEE;
import com.welromex.ee.validate.SkipValidator;
import com.welromex.ee.validate.StartTagBufferEE;
import com.welromex.ee.validate.ValidationContext;
import com.welromex.ee.validate.ValidationStack;
import com.welromex.ee.validate.XSIAttributeHandler;
import com.welromex.expr.XPathParserPE;
import com.welromex.ptree.PTreeURIResolver;
import com.welromex.trans.GlobalContextRequirementPE;
import com.welromex.trans.ModePE;
import com.welromex.xslt3.PatternParser30;
import com.welromex.xslt3.instruct.Accumulator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.event.Builder;
import net.sf.saxon.event.CopyInformee;
import net.sf.saxon.event.DocumentValidator;
import net.sf.saxon.event.FilterFactory;
import net.sf.saxon.event.LocationCopier;
import net.sf.saxon.event.PathMaintainer;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.event.StartTagBuffer;
import net.sf.saxon.event.TeeOutputter;
import net.sf.saxon.expr.Callable;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.ItemMappingFunction;
import net.sf.saxon.expr.ItemMappingIterator;
import net.sf.saxon.expr.LastPositionFinder;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.PendingUpdateList;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.expr.XPathContextMinor;
import net.sf.saxon.expr.instruct.DummyNamespaceResolver;
import net.sf.saxon.expr.instruct.GlobalContextRequirement;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.ResultDocument;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.Optimizer;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.expr.parser.XPathParser;
import net.sf.saxon.expr.sort.GroupIterator;
import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.functions.Count;
import net.sf.saxon.functions.VendorFunctionLibrary;
import net.sf.saxon.lib.InvalidityHandlerWrappingErrorListener;
import net.sf.saxon.lib.InvalidityReportGenerator;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.lib.SchemaURIResolver;
import net.sf.saxon.lib.StandardEntityResolver;
import net.sf.saxon.lib.StaticQueryContextFactory;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.pattern.NodeKindTest;
import net.sf.saxon.pattern.NodeTestPattern;
import net.sf.saxon.pattern.PatternOptimization;
import net.sf.saxon.pattern.PatternParser20;
import net.sf.saxon.query.QueryModule;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.query.XQueryExpression;
import net.sf.saxon.regex.RegexIterator;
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
import net.sf.saxon.tree.iter.ManualIterator;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.ComplexType;
import net.sf.saxon.type.MissingComponentException;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.type.SchemaDeclaration;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.TypeHierarchy;
import net.sf.saxon.type.ValidationException;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.type.ValidationParams;
import net.sf.saxon.value.Closure;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.MemoClosure;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.SequenceExtent;
import net.sf.saxon.value.StringValue;

import org.xml.sax.InputSource;

/**
 * This class extends ProfessionalConfiguration by adding significant extra fields
 * required for schema-aware processing.
 * 
 * <p>The Configuration provides access to configuration information about a Saxon installation
 * and various switches which reflect options selected by the user.</p>
 */
public final class EnterpriseConfiguration extends ProfessionalConfiguration
{
    private int licensedFeatures = 0;

    private HashMap<String, Integer> namespaceStatus = new HashMap<String, Integer>();
    private int[] occurrenceLimits = new int[]{100, 250};
    /**
     * Null means the standard resolver is used, as in getSchemaURIResolver.
     */
    private SchemaURIResolver schemaURIResolver = null;
    private SchemaURIResolver standardSchemaResolver = new StandardSchemaResolver(this);

    // a PreparedSchema representing the combination of all imported schemas:
    private transient PreparedSchema superSchema = new PreparedSchema(this);

    private String debugByteCodeDirectory = "Saxon-bytecode";

    /**
     * The default is the processor count, so a single-processor machine keeps result documents
     * synchronous.
     */
    private int resultDocumentThreadsLimit = Runtime.getRuntime().availableProcessors();

    // -1 means not yet decided; resolved lazily by getStreamability()
    private int streamability = -1;

    /**
     * Create a Configuration.
     */

    public EnterpriseConfiguration() {
        // The superclass is set up first, then the EE loader, properties and query context factory
        // are installed on top of it.
        super();

        this.setDynamicLoader( new DynamicLoaderEE() );

        internalSetBooleanProperty("http://saxon.sf.net/feature/allow-multithreading", true);
        internalSetBooleanProperty("http://saxon.sf.net/feature/generateByteCode", true);
        setStaticQueryContextFactory(new StaticQueryContextFactory() {
            public StaticQueryContext newStaticQueryContext(Configuration config) {
                return new StaticQueryContextEE(config);
            }
        });
        defaultStaticQueryContext = new StaticQueryContextEE(this, true);
    }

    @Override
    public String getEditionCode() {
        return "EE";
    }

    /**
     * @param name the name of the property
     * @param value the value of the property
     */
    @Override
    public void setConfigurationProperty(String name, Object value)
        {
            if (name.equals("http://saxon.sf.net/feature/debugByteCodeDir")) {
                debugByteCodeDirectory = value.toString();

            } else if (name.equals("http://saxon.sf.net/feature/occurrenceLimits")) {
                String val = value.toString();
                int comma = val.indexOf(',');
                // A comma that is missing (-1) or leading (0) is rejected. "10,50" gives min 10
                // and max 50. Spaces or non-digits make Integer.parseInt throw
                // NumberFormatException.
                if (comma < 1) {
                    throw new IllegalArgumentException("Value of http://saxon.sf.net/feature/occurrenceLimitsmust be two integers, comma-separated");
                }
                int min = Integer.parseInt(val.substring(0, comma));
                int max = Integer.parseInt(val.substring(comma+1));
                setOccurrenceLimits(min, max);

            } else if (name.equals("http://saxon.sf.net/feature/resultDocumentThreads")) {
                // There is no range check here. Any value of 1 or less disables asynchronous
                // xsl:result-document in processResultDocument.
                resultDocumentThreadsLimit = Integer.parseInt(value.toString());

            } else if (name.equals("http://saxon.sf.net/feature/schemaURIResolver")) {
                if (value instanceof SchemaURIResolver) {
                    setSchemaURIResolver((SchemaURIResolver) value);
                } else {
                    throw new IllegalArgumentException("SCHEMA_URI_RESOLVER value must be an instance of net.sf.saxon.lib.SchemaURIResolver");
                }

            } else if (name.equals("http://saxon.sf.net/feature/schemaURIResolverClass")) {
                // Instantiate the named resolver class
                setSchemaURIResolver((SchemaURIResolver) instantiateClassName(name, value, SchemaURIResolver.class));

            } else if (name.equals("http://saxon.sf.net/feature/streamability")) {
                String s = requireString(name, value);
                int ival;
                // Matching is exact and case-sensitive: "Standard" is rejected.
                if (s.equals("off")) {
                    ival = 0;
                } else if (s.equals("standard")) {
                    ival = 1;
                } else if (s.equals("extended")) {
                    ival = 2;
                } else {
                    throw new IllegalArgumentException("Unrecognized value STREAMABILITY = '" + value +
                                                            "': must be 'off', 'standard', or 'extended'");
                }
                setStreamability(ival);

            } else {
                super.setConfigurationProperty(name, value);
            }
        }

    /**
     * Read a configuration file
     *
     * @param source The source document providing the configuration data
     * @return the resulting configuration
     * @throws XPathException if the configuration file is invalid or cannot be read
     */
    @Override
    protected Configuration readConfigurationFile(Source source) throws XPathException {
        return new ConfigurationReaderEE().makeConfiguration(source);
    }

    /**
     * Get the value of a configuration property
     *
     * @param name the name of the property
     * @return the value of the property
     */
    @Override
    public Object getConfigurationProperty(String name) {
        if (name.equals("http://saxon.sf.net/feature/assertionsCanSeeComments")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/debugByteCode")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/debugByteCodeDir")) {
            return debugByteCodeDirectory;
        } else if (name.equals("http://saxon.sf.net/feature/displayByteCode")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/generateByteCode")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/multipleSchemaImports")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/occurrenceLimits")) {
            return "" + occurrenceLimits[0] + "," + occurrenceLimits[1];
        } else if (name.equals("http://saxon.sf.net/feature/multipleSchemaImports")) {
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/resultDocumentThreads")) {
            return resultDocumentThreadsLimit;
        } else if (name.equals("http://saxon.sf.net/feature/retain-dtd-attribute-types")) {
            checkLicensedFeature(1, "DTD-based type annotations", -1);
            return getBooleanProperty(name);
        } else if (name.equals("http://saxon.sf.net/feature/schemaURIResolver")) {
            return getSchemaURIResolver();
        } else if (name.equals("http://saxon.sf.net/feature/schemaURIResolverClass")) {
            return getSchemaURIResolver().getClass().getName();
        } else if (name.equals("http://saxon.sf.net/feature/streamability")) {
            switch (getStreamability()) {
                case 0:
                    return "off";
                case 1:
                    return "standard";
                default:
                    return "extended";
            }
        } else {
            return super.getConfigurationProperty(name);
        }
    }

    /**
     * The secondary (local) licence is consulted first and can grant the feature without any main
     * licence. A negative id skips that check.
     */
    @Override
    public void checkLicensedFeature(int feature, String name, int localLicenseId)
    throws LicenseException {
        if (localLicenseId >= 0) {
            if (isFeatureAllowedBySecondaryLicense(localLicenseId, feature)) {
                return;
            }
        }
        if (isLicenseNotFound()) {
            // Any failure while loading the licence is rethrown as a LicenseException that names
            // the requested feature. The original reason is kept when it was already a
            // LicenseException, otherwise reason 5 is used.
            try {
                forceLoadLicense();
             } catch (Exception err) {
                 int reason = (err instanceof LicenseException ? ((LicenseException) err).getReason() :
                                   5);
                 String msg = err.getMessage()  + ". A license is needed to use " + name;
                 throw new LicenseException(msg, reason);
             }
        }
        // This is reached after a forced load or when no lookup has happened yet. The final call
        // raises the error if the feature bit is absent.
        if (!isLicenseFound()) {
            loadLicense();
        }
        reportIfMissingLicenseFeature(feature, name);
    }

    @Override
    protected void setLicensedFeatures() {
        // Bit 8 is always granted. The other bits come from the licence feature flags, for example
        // SAV and SAT both "yes" gives 8|1|2 = 11.
        licensedFeatures = 8;
        if ("yes".equals(getFeature("SAV"))) {
            licensedFeatures |= 1;
        }
        if ("yes".equals(getFeature("SAQ"))) {
            licensedFeatures |= 4;
        }
        if ("yes".equals(getFeature("SAT"))) {
            licensedFeatures |= 2;
        }
    }

    protected boolean testFeature(int feature) {
        // This is a single-bit test: with licensedFeatures 11, testFeature(4) is false and
        // testFeature(2) is true. The field stays 0, so every test fails, until
        // setLicensedFeatures runs.
        return (licensedFeatures & feature) != 0;
    }

    @Override
    protected void needEnterpriseEdition() {
        throw new UnsupportedOperationException("This operation requires a valid Saxon-EE license file");
    }

    /**
     * Factory method to make a StyleNodeFactory. This creates a factory capable of creating StyleElement objects
     * representing the XSLT elements in a stylesheet. Used in a schema-aware configuration.
     * @param compilation the compilation episode, giving access to information about the
     * compilation context
     */

    @Override
    public StyleNodeFactory makeStyleNodeFactory(Compilation compilation) {
        PackageData pack = compilation.getPackageData();
        // A compilation without package data always gets the EE factory. With package data,
        // feature 1 must come from either the local or the main licence.
        if (pack != null) {
            int locLic = pack.getLocalLicenseId();
            int feature = 1;
            if (!isFeatureAllowedBySecondaryLicense(locLic, feature) &&
                    !isLicensedFeature(feature)) {
                return super.makeStyleNodeFactory(compilation);
            }
        }
        return new StyleNodeFactoryEE(this, compilation);
    }

    /**
     * Make a StylesheetPackage.
     */

    @Override
    public StylesheetPackage makeStylesheetPackage() {
        return isLicensedFeature(2)
                ? new StylesheetPackageEE(this)
                : new StylesheetPackage(this);
    }

    @Override
    public IAccumulatorRegistry makeAccumulatorRegistry() {
        return new AccumulatorRegistryEE();
    }

    @Override
    public IAccumulatorManager makeAccumulatorManager() {
        return new AccumulatorManagerEE();
    }

    @Override
    public VendorFunctionLibrary getVendorFunctionLibrary() {
        // Unlicensed calls fall back every time. The EE library is created once, only when feature
        // 1 is licensed.
        if (!isLicensedFeature(1)) {
            return super.getVendorFunctionLibrary();
        }
        if (vendorFunctionLibrary == null) {
            vendorFunctionLibrary = new VendorFunctionLibraryEE(this);
        }
        return vendorFunctionLibrary;
    }

    /**
     * Get the type hierarchy cache for this configuration
     * @return the type hierarchy cache, which is created for the purpose if necessary
     */

    @Override
    public TypeHierarchy getTypeHierarchy() {
        if (typeHierarchy == null) {
            typeHierarchy = new TypeHierarchyEE(this);
        }
        return typeHierarchy;
    }

    /**
     * Set a PTreeURIResolver to support parameterized URIs
     */
    @Override
    public void setParameterizedURIResolver() {
        PTreeURIResolver resolver = new PTreeURIResolver();
        setURIResolver(resolver);
    }
    
    /**
     * Set the schema URI resolver to be used to process import and include declarations
     * in a schema document
     *
     * @param resolver the schema URI resolver
     */

    public void setSchemaURIResolver(SchemaURIResolver resolver) {
        // The resolver must be non-null, because it is bound to this configuration immediately.
        schemaURIResolver = resolver;
        resolver.setConfiguration(this);
    }


    @Override
    public InvalidityReportGenerator createValidityReporter() {
        return new InvalidityReportGeneratorEE(this);
    }
    
    /**
     * Make a PackageLoader, which can be used to load packages.
     * @return the newly created PackageLoader
     */
    @Override
    public PackageLoaderEE makePackageLoader() {
        return new PackageLoaderEE(this);
    }

    /**
     * Make a SchemaCompiler for the XSD version selected in this configuration.
     *
     * <p>Saxon-EE only.</p>
     */

    public SchemaCompiler newSchemaCompiler() {
        // Each call makes a fresh compiler that captures the XSD version current at that moment.
        SchemaCompiler compiler = new SchemaCompiler(this);
        compiler.setLanguageVersion(xsdVersion);
        return compiler;
    }

    /**
     * Set the limits on number of occurrences of elements and attributes.
     * Default values are 100 and 250.
     * @param minimum the lower code limit. Must be at least 1.
     * @param maximum the higher code limit. Must be greater than the lower limit.
     */

    public void setOccurrenceLimits(int minimum, int maximum) {
        // Both limits must hold: (1,2) is accepted, while (0,5) and (5,5) are rejected.
        if (minimum < 1 || maximum <= minimum) {
            throw new IllegalArgumentException("Invalid occurrence limits: min<1 or max<min");
        }
        // A new array is installed rather than the old one being updated in place.
        occurrenceLimits = new int[]{minimum, maximum};
    }

    /**
     * Get the limits on number of occurrences of elements and attributes.
     * Default values are 100 and 250.
     * @return an array of two integers, the minimum and maximum respectively
     */

    public int[] getOccurrenceLimits() {
        return occurrenceLimits;
    }

    /**
     * Get the user-defined SchemaURIResolver used to resolve URIs used in <xsd:include> and <xsd:import>.
     * If no SchemaURIResolver has been specified, an internal system-defined SchemaURIResolver is used
     * instead. 
     *
     * @return the user-defined SchemaURIResolver if one has been set using setSchemaURIResolver(); otherwise
     *     the system-supplied one
     */

    public SchemaURIResolver getSchemaURIResolver() {
        SchemaURIResolver r = schemaURIResolver;
        // This never returns null while a resolver is set: the standard resolver stands in when
        // none has been set.
        if (r == null) {
            r = standardSchemaResolver;
        }
        return r;
    }


    /**
     * Read the schema for a given namespace
     *
     * @param pipe          the pipeline configuration to be used
     * @param baseURI       the base URI of the containing node
     * @param schemaLocation    the location of the required schema document
     * @param expected          (may be null) the namespace of the containing schema
     * @return the namespace URI of the actual schema read. May return null if the system chooses not
     * to read the schema, for example because it has previously been loaded.
     * @throws net.sf.saxon.type.SchemaException if the underlying schema compiler reports an error
     */
    public String readSchema(PipelineConfiguration pipe, String baseURI, String schemaLocation, String expected) throws SchemaException {
        return newSchemaCompiler().readSchema(pipe, baseURI, schemaLocation, expected);
    }

    /**
     * Read multiple schemas for a given namespace
     *
     * @param pipe             the pipeline configuration to be used
     * @param baseURI          the base URI of the containing node
     * @param schemaLocations  the schemaLocation attribute, giving a set of URIs of schema documents. May be null
     *                         if not known.
     * @param expected         the namespace of the containing schema
     * @throws net.sf.saxon.type.SchemaException if the underlying schema compiler reports an error
     */
    public void readMultipleSchemas(PipelineConfiguration pipe, String baseURI, Collection<String> schemaLocations, String expected)
            throws SchemaException {
        newSchemaCompiler().readMultipleSchemas(pipe, baseURI, schemaLocations, expected);
    }

    /**
     * Read the schema for a given namespace from an inline <xsl:schema> element
     * @param root the node representing the xsl:schema element within the
     *             enclosing stylesheet
     * @param expected         the namespace of the containing schema
     * @return the namespace URI of the actual schema read. May return null if the system chooses not
     *         to read the schema, for example because it has previously been loaded.
     * @throws net.sf.saxon.type.SchemaException if the underlying schema compiler reports an error
     * @param errorListener the ErrorListener to use
     */

    public String readInlineSchema(NodeInfo root, String expected, ErrorListener errorListener) throws SchemaException {
        return newSchemaCompiler().readInlineSchema(root, expected, errorListener);
    }

    /**
     * Build a schema by supplying a Source representation of the schema document.
     * It should only be called if there is no schema for this target namespace already registered.
     *
     * @param schemaSource   XML Schema document
     * @param errorListener  An ErrorListener to use with this Source
     */

    public void addSchemaSource(Source schemaSource, ErrorListener errorListener) throws SchemaException {
        // If so configured, disregard any XML parser supplied in a SAXSource.
        if (schemaSource instanceof SAXSource && getBooleanProperty("http://saxon.sf.net/feature/ignoreSAXSourceParser")) {
            ((SAXSource) schemaSource).setXMLReader(null);
        }
        SchemaCompiler compiler = newSchemaCompiler();
        // With no listener supplied, the compiler keeps its default and the pipeline falls back to
        // the configuration's listener.
        if (errorListener != null) {
            compiler.setErrorListener(errorListener);
        }

        PipelineConfiguration pipe = makePipelineConfiguration();
        pipe.setErrorListener(errorListener == null ? getErrorListener() : errorListener);
        pipe.setHostLanguage(52);     // XML Schema

        SchemaDocument schemadoc = SchemaReader.read(schemaSource, compiler, pipe, null);
        if (schemadoc.isCompiledSchemaDocument()) {
            try {
                importComponents(schemadoc.getDocument());
            } catch (XPathException e) {
                throw new SchemaException(e);
            }
        } else {
            compiler.validate(schemadoc);
            setNamespaceStatus(schemadoc.getTargetNamespace(), 3);
        }
    }

    /**
     * Add a prepared schema to the configuration
     */

    public synchronized void addSchema(PreparedSchema pschema) throws SchemaException {
        // The licence check comes before the identity test, so re-adding the super schema itself
        // still needs feature 1.
        checkLicensedFeature(1, "schema processing", pschema.getLocalLicenseId());
        if (pschema == superSchema) {
            return;
        }
        if (pschema instanceof SingleNamespaceSchema) {
            String targetNamespace = ((SingleNamespaceSchema) pschema).getTargetNamespace();
            int status = getNamespaceStatus(targetNamespace);
            // A single-namespace schema is merged only while its namespace is unrecorded (1) or
            // marked by addSurrogateSchema (2). A namespace already at 3 or sealed at 4 makes this
            // call issue a warning and ignore the schema.
            if (status == 1 || status == 2) {
                setNamespaceStatus(targetNamespace, 3);
            } else {
                String message;
                if (targetNamespace.isEmpty()) {
                    message = "No-namespace schema ignored, because already present in cache";
                } else {
                    message = "Schema for namespace " + targetNamespace +
                            " ignored, because already present in cache";
                }
                SchemaException err = new SchemaException(message);
                getErrorListener().warning(err);
                return;
            }
        } else {
            // A multi-namespace schema is merged unconditionally. Each namespace is set to 3,
            // which overwrites a sealed status of 4.
            for (String ns : pschema.getTargetNamespaces()) {
                setNamespaceStatus(ns, 3);
            }
        }
        pschema.copyTo(superSchema, newSchemaCompiler());
        // The super schema takes the local licence id of the schema added most recently.
        superSchema.setLocalLicenseId(pschema.getLocalLicenseId());
    }

    /**
     * Mark a namespace as available for possible import
     *
     * @param namespace the namespace URI
     */

    public synchronized void addSurrogateSchema(String namespace) {
        checkLicensedFeature(1, "schema processing", -1);
        setNamespaceStatus(namespace, 2);
    }


    /**
     * Add a schema for one of the built-in namespaces
     * @param namespace the namespace in question. One of "http://www.w3.org/2005/xpath-functions",
     * "http://www.w3.org/XML/1998/namespace", or "http://www.w3.org/2001/XMLSchema-instance".
     */

    @Override
    public void addSchemaForBuiltInNamespace(/*@NotNull*/ String namespace) {
        // This does nothing unless the namespace is still unrecorded. An unsupported namespace
        // throws only when its status is 1.
        if (getNamespaceStatus(namespace) != 1) {
            return;
        }
        if (namespace.equals("http://www.w3.org/XML/1998/namespace")) {
            addSchemaForXmlNamespace();
        } else if (namespace.equals("http://www.w3.org/2001/XMLSchema-instance")) {
            addSchemaForXsiNamespace();
        } else if (namespace.equals("http://www.w3.org/2005/xpath-functions")) {
            // The FN schema is read from an internal resource through the standard entity
            // resolver. A missing resource or a compile failure is an internal error, not a user
            // error.
            InputSource is = StandardEntityResolver.fetch("xpath-functions.scm", this);
            if (is==null) {
                throw new IllegalStateException("Cannot find internal copy of FN schema");
            }
            try {
                addSchemaSource(new StreamSource(is.getByteStream()), getErrorListener());
            } catch (SchemaException e) {
                e.printStackTrace();
                throw new IllegalStateException("Failed to build internal copy of FN schema");
            }
        } else {
            throw new IllegalArgumentException(namespace);
        }
    }

    /**
     * This is a no-op unless the namespace is still unrecorded, so repeated calls build the schema
     * only once.
     */
    private synchronized void addSchemaForXmlNamespace() {
        if (getNamespaceStatus("http://www.w3.org/XML/1998/namespace") == 1) {
            try {
                addSchema(XMLNamespaceSchema.buildSchema(this));
            } catch (SchemaException err) {
                // can't happen, the schema should always be valid
                throw new AssertionError(err);
            }
            setNamespaceStatus("http://www.w3.org/XML/1998/namespace", 3);
        }
    }

    private synchronized void addSchemaForXsiNamespace() {
        if (getNamespaceStatus("http://www.w3.org/2001/XMLSchema-instance") == 1) {
            try {
                addSchema(XSINamespaceSchema.buildSchema(this));
            } catch (SchemaException err) {
                // can't happen, the schema should always be valid
                throw new AssertionError(err);
            }
            setNamespaceStatus("http://www.w3.org/2001/XMLSchema-instance", 3);
        }
    }

    /**
     * Get the status of the namespace with a given name
     * @param namespace the namespace URI
     * @return the schema status of the namespace; 1 if nothing is recorded for it
     */

    public int getNamespaceStatus(String namespace) {
        Integer s = namespaceStatus.get(namespace);
        if (s == null) {
            return 1;
        } else {
            return s.intValue();
        }
    }

    /**
     * Set the status of the namespace with a given name
     * @param namespace the namespace URI
     * @param status the schema status of the namespace; setting 1 removes the entry
     */

    public void setNamespaceStatus(String namespace, int status) {
        // Status 1 is never stored, because it is the implicit value for any absent key. The map
        // therefore holds only namespaces with status 2, 3 or 4.
        if (status == 1) {
            namespaceStatus.remove(namespace);
        } else {
            namespaceStatus.put(namespace, status);
        }
    }

    /**
     * Test whether schema components are available for a given namespace
     * @return true if a schema for this namespace has been registered
     */

    @Override
    public boolean isSchemaAvailable(String targetNamespace) {
        // Surrogate (2) and sealed (4) namespaces also count as available, not only those with
        // loaded components (3).
        return getNamespaceStatus(targetNamespace) != 1;
    }

    /**
     * Remove the schema status recorded for a namespace
     */
    public void removeSchema(String namespace) {
        namespaceStatus.remove(namespace);
    }


    /**
     * Get the imported namespaces
     */
    @Override
    public Set<String> getImportedNamespaces() {
        // This is the live key set of the status map, so it follows later additions and removals.
        // After clearSchemaCache replaces the map, it no longer reflects this configuration.
        return namespaceStatus.keySet();
    }

    /**
     * Get the schema representing the combined set of all imported schemas
     */
    public PreparedSchema getSuperSchema() {
        return superSchema;
    }

    /**
     * Mark a namespace as sealed. It is sealed when we either: (a) import a schema that matches the
     * namespace, or (b) process an xsl:import-schema that declares no schema components in that namespace.
     * <p>We never attempt to seal the anonymous types namespace.</p>
     * @param namespace the namespace whose seal status is to be set to "sealed".
     */

    @Override
    public void sealNamespace(String namespace) {
        // The anonymous-type namespace is exempt, so it can keep receiving components.
        if (namespace.equals("http://ns.welromex.com/anonymous-type")) {
            return;
        }
        // Sealing overwrites any earlier status. A later single-namespace addSchema for the same
        // namespace is then ignored with a warning.
        setNamespaceStatus(namespace, 4);
    }

    /**
     * Ask whether a namespace is sealed. It is sealed when we either: (a) import a schema that matches the
     * namespace, or (b) process an xsl:import-schema that declares no schema components in that namespace.
     * @param namespace the namespace whose seal status is to be tested.
     * @return true if the namespace is sealed.
     */

    public boolean isSealedNamespace(String namespace){
        return getNamespaceStatus(namespace) == 4;
    }

    /**
     * Get the global parameters taken from the Schema.
     */

    @Override
    public Collection <GlobalParam> getDeclaredSchemaParameters(){
        return getSuperSchema().getGlobalParams();
    }


    /**
     * Get the extensions of a user-defined type. These are types derived from this type
     * whose base type is this type. The return list will contain neither duplicates
     * nor the type itself.
     * <p>Note: this method is intended for internal use.</p>
     *
     * @param type the base type
     * @return an iterator over the user-defined types that are extensions of this type
     */

    @Override
    public Iterator<? extends SchemaType> getExtensionsOfType(SchemaType type) {
        // User-defined types keep their own extension list. For built-in types the list is looked
        // up by fingerprint in the super schema.
        if (type instanceof UserDefinedType) {
            return ((UserDefinedType)type).getExtensionTypes().iterator();
        } else {
            return getSuperSchema().getExtensionsOfBuiltInType(type.getFingerprint()).iterator();
        }
    }

    /**
     * Register a set of compiled schema components in the schema cache associated with this Configuration
     * <p>Note: the API for this method may change in future releases.</p>
     *
     * @param source a SAXSource or StreamSource containing the representation of the compiled schema
     * @throws net.sf.saxon.trans.XPathException if the schema document is not valid
     */

    @Override
    public void importComponents(Source source) throws XPathException {
        try {
            SchemaModelLoader loader = new SchemaModelLoader(this);
            PreparedSchema schema = loader.load(source);
            addSchema(schema);
        } catch (SchemaException e) {
            throw new XPathException(e);
        }
    }

    /**
     * Write out a representation of the components of a given schema namespace as a compiled
     * schema document
     * <p>Note: the API for this method may change in future releases.</p>
     * @param out a Receiver to which the output will be sent
     */

    @Override
    public void exportComponents(Receiver out) throws XPathException {
        SchemaModelSerializer serializer = new SchemaModelSerializer(this, out);
        serializer.serialize();
    }

    /**
     * Clear the cache of schema components held in this configuration
     * <p>Note: the API for this method may change in future releases.</p>
     */

    @Override
    public void clearSchemaCache() {
        // Both the components and the namespace statuses are replaced together, so no namespace
        // claims components that the new super schema lacks.
        superSchema = new PreparedSchema(this);
        namespaceStatus = new HashMap<String, Integer>();
    }

    /**
     * Return the schema represented as an Item, using an implementation-defined coding. This returns
     * the singleton representing the schema components imported via xsl:import-schema, and other schemas
     * preloaded at the start of the stylesheet.
     * @return a function item whose function signature is schema:schema(key as xs:string) as item()*.
     */

    /*@NotNull*/
    @Override
    public Function getSchemaAsFunctionItem() {
        Callable schemaFunction = new Callable() {
            public Sequence call(XPathContext context, Sequence[] arguments) throws XPathException {
                // The key comes from the first item of the argument. An unrecognized key yields an
                // empty sequence rather than an error.
                String key = arguments[0].head().getStringValue();
                if (key.equals("class")) {
                    return new StringValue("Schema");
                } else if (key.equals("type definitions")) {
                    List<Function> list = new ArrayList<Function>();
                    // The super schema is read at call time, so the function item reflects schemas
                    // added, or a cache cleared, after it was created.
                    Iterator<SchemaType> iter = getSuperSchema().iterateTypes();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("attribute declarations")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<AttributeDecl> iter = getSuperSchema().iterateAttributeDeclarations();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("element declarations")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<ElementDecl> iter = getSuperSchema().iterateElementDeclarations();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("attribute group definitions")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<AttributeGroupDecl> iter = getSuperSchema().iterateAttributeGroups();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("model group definitions")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<ModelGroupDefinition> iter = getSuperSchema().iterateModelGroups();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("notation declarations")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<Notation> iter = getSuperSchema().iterateNotations();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else if (key.equals("identity-constraint definitions")) {
                    List<Function> list = new ArrayList<Function>();
                    Iterator<IdentityConstraint> iter = getSuperSchema().iterateIdentityConstraints();
                    while (iter.hasNext()) {
                        list.add(iter.next().getComponentAsFunction());
                    }
                    return SequenceExtent.makeSequenceExtent(list);
                } else {
                    return EmptySequence.getInstance();
                }
            }
        };
        return new CallableFunction(1, schemaFunction, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }

    @Override
    public Function getSchemaComponentAsFunctionItem(String kind, QNameValue name) throws XPathException {
        if (kind.equals("type definition")) {
            SchemaType type = getSchemaType(name.getStructuredQName());
            // A component that cannot be found gives null. Only an unknown kind raises an error.
            return type == null ? null : type.getComponentAsFunction();
        }
        StructuredQName nn = name.getStructuredQName();
        if (kind.equals("attribute declaration")) {
            AttributeDecl decl = (AttributeDecl)getAttributeDeclaration(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else if (kind.equals("element declaration")) {
            ElementDecl decl = (ElementDecl)getElementDeclaration(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else if (kind.equals("attribute group definition")) {
            AttributeGroupDecl decl = getSuperSchema().getAttributeGroup(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else if (kind.equals("model group definition")) {
            ModelGroupDefinition decl = getSuperSchema().getGroup(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else if (kind.equals("notation declarations")) {
            Notation decl = getSuperSchema().getNotation(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else if (kind.equals("identity-constraint definitions")) {
            IdentityConstraint decl = getSuperSchema().getIdentityConstraint(nn);
            return decl == null ? null : decl.getComponentAsFunction();
        } else {
            throw new XPathException("Unknown component kind " + kind);
        }
    }

    @Override
    public SchemaDeclaration getElementDeclaration(int fingerprint) {
        return superSchema.getElementDecl(fingerprint);
    }

    @Override
    public SchemaDeclaration getElementDeclaration(StructuredQName qName) {
        return superSchema.getElementDecl(qName);
    }

    @Override
    public SchemaDeclaration getAttributeDeclaration(int fingerprint) {
        return superSchema.getAttributeDecl(fingerprint);
    }

    @Override
    public SchemaDeclaration getAttributeDeclaration(StructuredQName attributeName) {
        return superSchema.getAttributeDecl(attributeName);
    }

    /**
     * Get the schema type with a given name, looking first among the built-in types
     * for names in the XML Schema namespace
     */

    @Override
    public SchemaType getSchemaType(StructuredQName name) {
        // In the XML Schema namespace a built-in type wins. The super schema is searched only when
        // no built-in type has that local name.
        if (name.hasURI("http://www.w3.org/2001/XMLSchema")) {
            SchemaType t = BuiltInType.getSchemaTypeByLocalName(name.getLocalPart());
            if (t != null) {
                return t;
            }
        }
        return superSchema.getType(name);
    }

    @Override
    public boolean isDeclaredNotation(String uri, String local) {
        return superSchema.getNotation(new StructuredQName("", uri, local)) != null;
    }

    @Override
    public void checkTypeDerivationIsOK(SchemaType derived, SchemaType base, int block) throws SchemaException {
        if (derived.isSimpleType()) {
            // A simple type reports failure as a message, where null means the derivation is
            // allowed. The complex-type check throws by itself.
            String s = UserSimpleType.isTypeDerivationOK((SimpleType)derived, base, block);
            if (s != null) {
                throw new SchemaException(s);
            }
        } else {
            UserComplexType.checkTypeDerivation((ComplexType)derived, base, block);
        }
    }

    @Override
    public void prepareValidationReporting(XPathContext context, ParseOptions options) throws XPathException {
        // The EE report generator with its own builder is installed only when a thread manager
        // exists.
        if (context.getThreadManager() != null) {
            Builder builder = context.getController().makeBuilder();
            options.setInvalidityHandler(new InvalidityReportGeneratorEE(context.getConfiguration(), builder));
        }
    }

    /**
     * Get a pipeline of receivers that validates a whole document against the schema
     */

    @Override
    public Receiver getDocumentValidator(Receiver receiver, String systemId, ParseOptions validationOptions) {
        int validationMode = validationOptions.getSchemaValidationMode();
        int stripSpace = validationOptions.getStripSpace();
        SchemaType schemaType = validationOptions.getTopLevelType();
        StructuredQName topLevelElementName = validationOptions.getTopLevelElement();
        ValidationParams params = validationOptions.getValidationParams();
        PipelineConfiguration pipe = receiver.getPipelineConfiguration();
        // Only modes 1 and 2, or a supplied top-level type, build a validating pipeline. Every
        // other mode returns the receiver unchanged, except mode 4, which strips existing
        // annotations.
        if (validationMode != 1 && validationMode != 2 && schemaType == null) {
            // No validation: in mode 4, existing type annotations are stripped
            if (validationMode == 4) {
                SkipValidator skipper = new SkipValidator(receiver);
                ValidationContext vc = new ValidationContext(getConversionRules());
                skipper.setValidationContext(vc);
                skipper.setSystemId(systemId);
                return skipper;
            }
            return receiver;
        }
        Receiver destination = receiver;
        // A stripSpace value of 3 defers to the configuration-wide setting, which is resolved
        // before the test for 1 below.
        if (stripSpace == 3) {
            stripSpace = getStripsWhiteSpace();
        }
        // The stripper wraps the final receiver, so it sees content only after validation has run.
        if (stripSpace == 1) {
            destination = new IgnorableWhitespaceStripper(destination);
        }
        ValidationContext vc = new ValidationContext(getConversionRules());
        vc.setErrorLimit(validationOptions.getValidationErrorLimit());
        // A ValidationContext always gets a controller. If the pipeline has none, one is created
        // here and its executable is marked schema-aware. This changes the caller's pipeline as a
        // side effect.
        if (pipe.getController() == null) {
            pipe.setController(new Controller(this));
            pipe.getController().getExecutable().setSchemaAware(true);
        }
        vc.setController(pipe.getController());
        vc.setValidationParams(params);
        if (validationOptions.isCheckEntityReferences()) {
            EntityValidator ev = new EntityValidator(destination);
            ev.setValidationContext(vc);
            destination = ev;
        }
        if (validationOptions.getInvalidityHandler() == null) {
            ErrorListener listener = validationOptions.getErrorListener();
            if (listener == null) {
                listener = getErrorListener();
            }
            vc.setInvalidityHandler(new InvalidityHandlerWrappingErrorListener(listener));
        } else {
            vc.setInvalidityHandler(validationOptions.getInvalidityHandler());
        }
        IdValidator idval = new IdValidator(destination);
        idval.setValidationContext(vc);
        ConstraintChecker checker = new ConstraintChecker(pipe);
        checker.setValidationContext(vc);
        // Construction runs from the output end backwards, so events reach the caller's receiver
        // in this order: DocumentValidator, PathMaintainer, StartTagBufferEE, XSIAttributeHandler,
        // ValidationStack, the optional AssertionTreeBuilder, then this tee. One branch of the tee
        // goes to IdValidator, then the optional EntityValidator and whitespace stripper, then the
        // receiver. The other branch goes to the ConstraintChecker. Reordering these wrappers
        // changes which stage sees validated output.
        destination = new TeeOutputter(idval, checker);
        if (xsdVersion == 11) {
            // XSD 1.1 assertions need a tree of the content being validated
            boolean retainComments = getBooleanProperty("http://saxon.sf.net/feature/assertionsCanSeeComments");
            AssertionTreeBuilder atb = new AssertionTreeBuilder(destination, retainComments);
            atb.setPipelineConfiguration(pipe);
            pipe.setComponent(AssertionTreeBuilder.class.getName(), atb);
            destination = atb;
        }
        ValidationStack val = new ValidationStack(destination, validationMode, schemaType);
        val.setPipelineConfiguration(pipe);
        val.setValidationContext(vc);
        vc.setConstraintChecker(checker);
        if (topLevelElementName != null) {
            val.setTopLevelElement(new FingerprintedQName(topLevelElementName.getPrefix(), topLevelElementName.getURI(),
                    topLevelElementName.getLocalPart()));
        }
        // Error codes depend on the host language: 50 = XSLT, 51 = XQuery, 52 = XML Schema
        int hostLanguage = pipe.getHostLanguage();
        if (hostLanguage == 50) {
            if (schemaType != null) {
                vc.setErrorCode("XTTE1540");
            } else if (validationMode == 1) {
                vc.setErrorCode("XTTE1510");
            } else {
                vc.setErrorCode("XTTE1515");
            }
        } else if (hostLanguage == 51) {
            vc.setErrorCode("XQDY0027");
        } else if (hostLanguage == 52) {
            vc.setErrorCode(null);
        }
        XSIAttributeHandler xsi = new XSIAttributeHandler(val);
        xsi.setSystemId(systemId);
        StartTagBufferEE stb = new StartTagBufferEE(xsi);
        vc.setStartTagBuffer(stb);
        xsi.setValidationContext(vc);
        checker.setStartTagBuffer(stb);
        PathMaintainer pathMaintainer = new PathMaintainer(stb);
        pipe.setComponent(PathMaintainer.class.getName(), pathMaintainer);
        // In XSLT (50) the document-level error code is XTTE1550. Every other host language gets
        // XQDY0061, including XML Schema (52).
        DocumentValidator dv = new DocumentValidator(pathMaintainer, hostLanguage == 50 ? "XTTE1550" : "XQDY0061");
        // The copier is registered as a pipeline component rather than linked into the chain, so
        // copy operations can find it by class name.
        LocationCopier copier = new LocationCopier(true);
        pipe.setComponent(CopyInformee.class.getName(), copier);
        // Validation starts only after every stage is wired, and after the start tag buffer and
        // constraint checker are registered with the context. Starting earlier would leave later
        // stages without their references.
        vc.startValidation(systemId);
        return dv;
    }

    /**
     * Get a pipeline of receivers that validates a single element against the schema
     */

    @Override
    public SequenceReceiver getElementValidator(SequenceReceiver receiver, ParseOptions options, Location locationId)
            throws XPathException {
        int validation = options.getSchemaValidationMode();
        SchemaType schemaType = options.getTopLevelType();
        StructuredQName elemName = options.getTopLevelElement();
        if (validation == 4) {
            if (receiver.usesTypeAnnotations()) {
                return new SkipValidator(receiver);
            } else {
                return receiver;
            }
        }
        SequenceReceiver destination = receiver;
        PipelineConfiguration pipe = receiver.getPipelineConfiguration();
        // Validation continues after errors when either the configuration enables validation
        // warnings or the options ask to continue. This flag is set on the caller's pipeline.
        pipe.setRecoverFromValidationErrors(isValidationWarnings() || options.isContinueAfterValidationErrors());
        ValidationContext vc = new ValidationContext(getConversionRules());
        vc.setErrorLimit(options.getValidationErrorLimit());
        vc.setController(pipe.getController());
        vc.setValidationParams(options.getValidationParams());
        if (options.getInvalidityHandler() == null) {
            ErrorListener listener = options.getErrorListener();
            if (listener == null) {
                listener = getErrorListener();
            }
            vc.setInvalidityHandler(new InvalidityHandlerWrappingErrorListener(listener));
        } else {
            vc.setInvalidityHandler(options.getInvalidityHandler());
        }
        ConstraintChecker checker = new ConstraintChecker(pipe);
        checker.setValidationContext(vc);
        destination = new TeeOutputter(destination, checker);
        vc.setConstraintChecker(checker);
        if (xsdVersion == 11) {
            boolean retainComments = getBooleanProperty("http://saxon.sf.net/feature/assertionsCanSeeComments");
            AssertionTreeBuilder atb = new AssertionTreeBuilder(destination, retainComments);
            atb.setPipelineConfiguration(pipe);
            pipe.setComponent(AssertionTreeBuilder.class.getName(), atb);
            destination = atb;
        }
        ContentValidator contentValidator = null;
        if (validation == 8) {
            // validation against a named type
            List<ValidationFailure> failures = new ArrayList<ValidationFailure>(1);
            // Failures are collected into a list rather than thrown, and only the first one is
            // raised. The list is sized 1 for that reason.
            contentValidator = ContentValidator.makeValidatorForType(null, schemaType, pipe, destination, failures);
            if (!failures.isEmpty()) {
                throw failures.get(0).makeException();
            }
            contentValidator.setContainingElement(options.getTopLevelElement(), locationId);
            contentValidator.setValidationContext(vc);
        } else if (validation != 3) {
            ElementDecl decl = null;
            // Any mode other than 3, 4 or 8 needs an element name. A null name fails before the
            // declaration lookup.
            if (elemName == null) {
                throw new IllegalArgumentException("When validating an element, either a type or an element name must be supplied");
            }
            decl = (ElementDecl)getElementDeclaration(elemName);
            // An element declaration with type alternatives gets no initial validator here. A null
            // declaration still reaches makeValidator, with only the element name supplied.
            if (decl == null || !decl.hasTypeAlternatives()) {
                List<ValidationFailure> failures = new ArrayList<ValidationFailure>(1);
                contentValidator = ContentValidator.makeValidator(decl, elemName, locationId, vc, schemaType,
                        validation, pipe, destination, failures);
                if (!failures.isEmpty()) {
                    throw failures.get(0).makeException();
                }
            }
        }
        // Unlike the document validator, this ValidationStack is always created in mode 1. The
        // requested mode takes effect through the initial content validator built above.
        ValidationStack vs = new ValidationStack(destination, 1, null);
        vs.setValidationContext(vc);
        vs.setPipelineConfiguration(pipe);
        int hostLanguage = pipe.getHostLanguage();
        if (hostLanguage == 50) {
            if (validation == 8) {
                vc.setErrorCode("XTTE1540");
            } else if (validation == 1) {
                vc.setErrorCode("XTTE1510");
            } else {
                vc.setErrorCode("XTTE1515");
            }
        } else if (hostLanguage == 51) {
            vc.setErrorCode("XQDY0027");
        } else if (hostLanguage == 52) {
            vc.setErrorCode(null);
        }
        if (contentValidator != null) {
            vs.setInitialValidator(contentValidator);
        }
        XSIAttributeHandler xsi = new XSIAttributeHandler(vs);
        StartTagBufferEE startTagBuffer = new StartTagBufferEE(xsi);
        vc.setStartTagBuffer(startTagBuffer);
        xsi.setValidationContext(vc);
        checker.setStartTagBuffer(startTagBuffer);
        destination = startTagBuffer;
        vc.startValidation(locationId.getSystemId());
        return destination;
    }

    /**
     * Validate a parentless attribute against its global declaration
     * @return the type annotation to be used for the attribute
     */

    @Override
    public SimpleType validateAttribute(StructuredQName nodeName, CharSequence value, int validation)
            throws ValidationException, MissingComponentException {
        // With no licence the attribute is annotated as untypedAtomic and no declaration lookup
        // takes place.
        if (isLicenseNotFound()) {
            return BuiltInAtomicType.UNTYPED_ATOMIC;
        }
        AttributeDecl decl = (AttributeDecl)getAttributeDeclaration(nodeName);
        if (decl == null) {
            if (validation == 1) {
                ValidationException ve = new ValidationException("No global attribute declaration found for attribute "
                        + nodeName.getDisplayName());
                ve.setErrorCode("XTTE1512");
                throw ve;
            } else {
                return BuiltInAtomicType.UNTYPED_ATOMIC;
            }
        }
        SimpleType type = decl.getSimpleType();
        // Content is checked with a dummy namespace resolver, because a parentless attribute has
        // no in-scope namespaces. For that reason namespace-sensitive types are refused first,
        // with XTTE1545.
        if (type.isNamespaceSensitive()) {
            ValidationException err = new ValidationException("Cannot create a parentless attribute whose type is namespace-sensitive (such as xs:QName)");
            err.setSchemaType(type);
            err.setErrorCode("XTTE1545");
            throw err;
        }
        ValidationFailure err = type.validateContent(value, DummyNamespaceResolver.getInstance(), getConversionRules());
        if (err != null) {
            ValidationException ve = err.makeException();
            ve.setSchemaType(type);
            // Mode 1 reports XTTE1510 and every other mode reports XTTE1515. The same split is
            // used for missing declarations and for element validation.
            ve.setErrorCode(validation == 1 ? "XTTE1510" : "XTTE1515");
            throw ve;
        }
        return type;
    }

    @Override
    public Receiver getAnnotationStripper(Receiver destination) {
        return new SkipValidator(destination);
    }

    /**
     * Make a parser for XQuery, XPath or XSLT patterns
     * @param language one of "XQ", "XP" or "PATTERN"
     * @param updating true if XQuery Update syntax is to be accepted
     * @param languageVersion the language version; 0 means the default (30)
     */

    @Override
    public XPathParser newExpressionParser(String language, boolean updating, int languageVersion) {
        // The update check runs before the language is inspected, so it applies to every language.
        if (updating && !isLicensedFeature(4)) {
            throw new IllegalArgumentException("XQuery Update requires a Saxon-EE license");
        }
        // 0 means the default, 30.
        if (languageVersion == 0) {
            languageVersion = 30;
        }
        if ("XQ".equals(language)) {
            if (languageVersion == 30) {
                return new XQueryParserEE("3.0", updating);
            } else if (languageVersion == 31) {
                return new XQueryParserEE("3.1", updating);
            } else if (languageVersion == 10) {
                return new XQueryParserEE("1.0", updating);
            } else {
                throw new IllegalArgumentException("Unknown XQuery version " + languageVersion);
            }
        } else if ("XP".equals(language)) {
            XPathParser parser;
            // XPath 3.1 shares the parser used for 3.0, and the version number passed to
            // setLanguage tells them apart.
            if (languageVersion == 30 || languageVersion == 31) {
                parser = new XPathParserPE();
            } else if (languageVersion == 20) {
                parser = new XPathParser();
            } else {
                throw new IllegalArgumentException("Unknown XPath version " + languageVersion);
            }
            parser.setLanguage(0, languageVersion);
            return parser;
        } else if ("PATTERN".equals(language)) {
            // Versions 30 and 31 select PatternParser30. Every other version gets PatternParser20.
            if (languageVersion == 30 || languageVersion == 31) {
                return new PatternParser30();
            } else {
                return new PatternParser20();
            }
        } else {
            throw new IllegalArgumentException("Unknown expression language " + language);
        }
    }

    @Override
    public PendingUpdateList newPendingUpdateList() {
        return new PendingUpdateListImpl(this);
    }

    /**
     * Get a document projector to implement a document projection for a query or stylesheet
     * @param map the path map data structure indicating the nodes to be retained by the projector
     * @return a FilterFactory to create the projector
     */

    /*@NotNull*/
    public FilterFactory makeDocumentProjector(final PathMap.PathMapRoot map) {
        checkLicensedFeature(4, "document projection", -1);
        return new FilterFactory() {

            public ProxyReceiver makeFilter(Receiver next) {
                return new Projector(map, next);
            }
        };
    }

    /**
     * Get a document projector to implement a document projection for a query or stylesheet
     *
     * @param exp the expression tree for the compiled query
     * @return the document projector if document projection can be used, and if a document projector
     *         is available within this product; otherwise null
     */

    @Override
    public FilterFactory makeDocumentProjector(XQueryExpression exp) {
        if (exp instanceof XQueryExpressionEE) {
            PathMap map = ((XQueryExpressionEE)exp).getPathMap();
            PathMap.PathMapRoot contextRoot = map.getContextDocumentRoot();
            // Projection needs a context-document root with no unknown dependencies. Otherwise
            // null is returned and the whole document is built.
            if (contextRoot != null && !contextRoot.hasUnknownDependencies()) {
                return makeDocumentProjector(contextRoot);
            }
        }
        return null;
    }

    public void setStreamability(int streamability) {
        // Only a non-zero level needs a streaming licence. Switching streaming off is always
        // allowed.
        if (streamability != 0) {
            checkLicensedFeature(2, "streaming", -1);
        }
        this.streamability = streamability;
    }

    public int getStreamability() {
        // -1 is resolved once, on first use, to 1 if feature 2 or 4 is licensed and to 0
        // otherwise. The result is cached, so later licence changes do not alter it.
        if (streamability == -1) {
            if (!(isLicensedFeature(2) ||
                    isLicensedFeature(4))) {
                streamability = 0;
            } else {
                streamability = 1;
            }
        }
        return streamability;
    }

    /**
     *  Helper method to set up pipeline configuration
     */

    @Override
    public PipelineConfiguration makePipelineConfiguration() {
        PipelineConfiguration pipe = super.makePipelineConfiguration();
        // Every pipeline created here carries the schema resolver that is in effect at creation
        // time.
        pipe.setSchemaURIResolver(getSchemaURIResolver());
        return pipe;
    }

    public int getResultDocumentThreadsLimit() {
        return resultDocumentThreadsLimit;
    }

    /*@NotNull*/
    @Override
    public Receiver makeStreamingTransformer(XPathContext context, Mode initialMode) throws XPathException {

        // Make a receiver for the construction of the filter chain.

        PipelineConfiguration pipe = context.getController().makePipelineConfiguration();
        AccumulatorRegistryEE am = (AccumulatorRegistryEE)((PreparedStylesheet)context.getController().getExecutable()).getTopLevelPackage().getAccumulatorRegistry();
        GlobalContextRequirement gcr = context.getController().getExecutable().getGlobalContextRequirement();

        // Collect the list of accumulators to fire at different stages of the pipeline
        List<Accumulator> accumulators = null;
        if (gcr != null) {
            accumulators = ((GlobalContextRequirementPE)gcr).getAccumulators();
        }
        if (initialMode instanceof ModeEE) {
            // A non-null accumulator list on the initial mode replaces the list from the global
            // context requirement entirely. The two lists are not merged.
            List<Accumulator> modeAccs = ((ModeEE)initialMode).getAccumulators();
            if (modeAccs != null) {
                accumulators = modeAccs;
            }
        }
        if (accumulators == null) {
            accumulators = Collections.emptyList();
        }

        // Create a watch manager
        // The watch manager handles pre-descent actions for all streaming instructions
        // Dispatches to Watches based on criteria matching
        WatchManager wm = new WatchManager(pipe);
        wm.setXPathContext(context);
        // Without an accumulator registry, no accumulator watches are installed and accumulators
        // are not fired during streaming.
        if(am != null && accumulators != null) {
            Map<Accumulator, AccumulatorWatch> watchMap = AccumulatorRegistryEE.registerSelectedAccumulators(wm, accumulators);
            wm.setAccumulatorWatchMap(watchMap);
        }

        // A start tag buffer to delay the processing of the start tag until
        // watchers have had a chance to view it at the tag-ready event
        //  underlying receiver is the watch manager
        StartTagBuffer stb = new StartTagBuffer(wm);
        // The buffer holds each start tag until the watches have seen it at tag-ready time, so the
        // watch manager and the buffer refer to each other.
        wm.setStartTagBuffer(stb);

        // The receiver at the end - which in the case of a principal transformation
        // will write to the current Receiver of the XPathContext
        SequenceReceiver out = context.getReceiver();

        // The feed that passes results to the final receiver
        DecomposingFeed feed = new DecomposingFeed(out);

        // An ApplyTemplates action as watch
        ApplyTemplatesAction docWatch = new ApplyTemplatesAction(null, feed, context);
        // The document-node trigger below starts apply-templates in the initial mode, writing
        // through the feed to the context's current receiver.
        docWatch.setMode(initialMode.getDeclaringComponent());
        docWatch.setWatchManager(wm);

        // A trigger to fire the Watch
        Watch watch = new Trigger(new NodeTestPattern(NodeKindTest.DOCUMENT), docWatch, context);

        // Add the watch to the WatchManager
        wm.addWatch(watch);

        // Hook up watch manager to the start tag buffer
        stb.setUnderlyingReceiver(wm);

        // The ContentDetector is the entry point of the pipeline
        ContentDetector cd = new ContentDetector(stb);

        // Events enter at the ContentDetector and then pass to the start tag buffer and the watch
        // manager.
        return cd;
    }

    @Override
    public Optimizer obtainOptimizer() {
        // The EE optimizer needs both feature 1 and optimization level 10. It is created once and
        // reused while those hold.
        if (isLicensedFeature(1) && optimizationLevel == 10) {
            if (optimizer == null) {
                optimizer = new OptimizerEE(this);
            }
            return optimizer;
        } else {
            return super.obtainOptimizer();
        }
    }

    /**
     * Make an XQuery expression object using the supplied XQuery parser
     * @param exp the parsed expression tree representing the query body
     * @param mainModule the XQuery main module, owning the static context
     * @param streaming for use when streaming (XSLT invocation of XQuery): whether the streamability
     *                  analysis was allowed to assume that the context item will be streamed
     */
    @Override
    public XQueryExpression makeXQueryExpression(Expression exp, /*@NotNull*/ QueryModule mainModule, boolean streaming) throws XPathException {
        return new XQueryExpressionEE(exp, mainModule, streaming);
    }

    @Override
    public void processResultDocument(final ResultDocument instruction, final Expression content,
                                      final XPathContext context) throws XPathException {
        // The result document is written asynchronously only when all of these hold: the thread
        // limit is above 1, multithreading is allowed, the instruction is asynchronous, feature 2
        // is licensed, an href is present, and the context has a thread manager. If any one fails,
        // the document is processed synchronously by the superclass. With the default limit, a
        // single-processor machine always takes the synchronous path.
        if (resultDocumentThreadsLimit > 1) {
            if (getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
                if (instruction.isAsynchronous() && isLicensedFeature(2)) {
                    if (instruction.getHref() != null) {
                        if (context.getThreadManager() != null) {
                            final ThreadManagerEE manager = (ThreadManagerEE)context.getThreadManager();
                            // The worker gets its own context copy, because the calling thread
                            // moves its iterators on as soon as this method returns.
                            final XPathContextMajor threadContext = XPathContextMajor.newThreadContext((XPathContextMinor)context);
                            if (context.getCurrentIterator() != null) {
                                // The current item and position are frozen into a ManualIterator.
                                // The worker then sees the values from the moment of submission,
                                // not the caller's later position.
                                ManualIterator manualIterator =
                                        new ManualIterator(context.getContextItem(), context.getCurrentIterator().position());
                                LastPositionFinder positionFinder = new LastPositionFinder() {
                                    private final SequenceIterator another = context.getCurrentIterator().getAnother();
                                    private int len = -1;
                                    // last() is computed once, on demand, by counting a copy of the
                                    // caller's iterator taken at submission, and then cached. The
                                    // method is synchronized so that concurrent callers count only once.
                                    public synchronized int getLength() throws XPathException {
                                        if (len >= 0) {
                                            return len;
                                        }
                                        return len = Count.count(another);
                                    }
                                };
                                manualIterator.setLastPositionFinder(positionFinder);
                                threadContext.setCurrentIterator(manualIterator);
                            }
                            GroupIterator groupItr = context.getCurrentGroupIterator();
                            if (groupItr != null) {
                                // The group and regex iterators are snapshotted for the same
                                // reason: the worker must not share live iterator state with the
                                // submitting thread.
                                ManualGroupIterator manualGroupIterator = groupItr.getSnapShot(context);
                                threadContext.setCurrentGroupIterator(manualGroupIterator);
                            }
                            RegexIterator regexItr = context.getCurrentRegexIterator();
                            if (regexItr != null) {
                                ManualRegexIterator manualRegexIterator = new ManualRegexIterator(regexItr);
                                threadContext.setCurrentRegexIterator(manualRegexIterator);
                            }
                            java.util.concurrent.Callable<Outcome<Boolean>> task =
                                    new java.util.concurrent.Callable<Outcome<Boolean>>() {

                                        public Outcome<Boolean> call() {
                                            try {
                                                instruction.processInstruction(content, threadContext);
                                                return new Outcome<Boolean>(true);
                                            } catch (Exception e) {
                                                return new Outcome<Boolean>(e);
                                            }
                                        }

                                    };

                            manager.getCompletionService().submit(task);
                            // Returns without waiting: the submission is the whole of the work on
                            // this path.
                            return;
                        }
                    }
                }
            }
        }
        super.processResultDocument(instruction, content, context);
    }

    public SequenceIterator getMultithreadedItemMappingIterator(SequenceIterator base, ItemMappingFunction action) throws XPathException {
        if (isLicensedFeature(1) && getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
            return new MultithreadedItemMappingIterator<>(base, action);
        } else {
            return new ItemMappingIterator<>(base, action);
        }
    }

    @Override
    public Sequence makeClosure(Expression expression, int ref, XPathContext context) throws XPathException {
        // ref 1 yields a Closure and 10000 an IndexedValue, which is built immediately from the
        // expression's iterator. Any other value yields a MemoClosure.
        if (ref == 1) {
            return new Closure(expression, context);
        } else if (ref == 10000) {
            return new IndexedValue(expression.iterate(context));
        } else {
            return new MemoClosure(expression, context);
        }
    }

    @Override
    public Sequence makeSequenceExtent(Expression expression, int ref, XPathContext context) throws XPathException {
        // For 10000 the result is indexed. Otherwise the sequence is read eagerly into an extent.
        if (ref == 10000) {
            return new IndexedValue(expression.iterate(context));
        } else {
            return SequenceExtent.makeSequenceExtent(expression.iterate(context));
        }
    }

    @Override
    public void declareBuiltInExtensionElementNamespaces() {
        try {
            setExtensionElementNamespace("http://saxon.sf.net/",
                    "com.welromex.xsltextn.style.SaxonElementFactory");
            setExtensionElementNamespace("http://welromex.com/ns/interactiveXSLT",
                    "com.welromex.ee.extfn.js.IXSLElementFactory");
        } catch (XPathException err) {
            throw new IllegalStateException(err.getMessage());
        }
    }

    @Override
    public SimpleMode makeMode(StructuredQName modeName, CompilerInfo compilerInfo) {
        // Without feature 2 only ModePE is produced, whatever the compiler's pattern optimization
        // setting.
        if (isLicensedFeature(2)) {
            PatternOptimization pOpt = compilerInfo.getPatternOptimization();
            if (pOpt != null && pOpt.isOptimize()) {
                return new ModeExperimental(modeName, compilerInfo);
            } else {
                return new ModeEE(modeName, compilerInfo);
            }
        } else {
            return new ModePE(modeName);
        }
    }

    @Override
    public XPathContextMajor.ThreadManager makeThreadManager() {
        // Null means no multithreading. processResultDocument and prepareValidationReporting both
        // test for null before using the manager.
        if (getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
            return new ThreadManagerEE(this);
        }
        else {
            return null;
        }
    }

    @Override
    public CompilerInfo makeCompilerInfo() {
        CompilerInfo info = super.makeCompilerInfo();
        info.setPatternOptimization(new PatternOptimizationEE());
        return info;
    }

    static {
        // Runs once, when the class is loaded, before any instance exists.
        StandardFunctionsEE.init();
    }

}
