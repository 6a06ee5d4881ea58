package com.welromex.ee.s9api;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.trans.Outcome;
import com.welromex.ee.validate.InvalidityReportGeneratorEE;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;

import net.sf.saxon.Configuration;
import net.sf.saxon.Controller;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.Sender;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.expr.instruct.Executable;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.expr.instruct.GlobalParameterSet;
import net.sf.saxon.expr.parser.ExplicitLocation;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.InvalidityHandler;
import net.sf.saxon.lib.InvalidityHandlerWrappingErrorListener;
import net.sf.saxon.lib.InvalidityReportGenerator;
import net.sf.saxon.lib.ParseOptions;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.s9api.Destination;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.SchemaValidator;
import net.sf.saxon.s9api.XdmDestination;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.type.ValidationParams;
import net.sf.saxon.value.SequenceExtent;

/**
 * This s9api SchemaValidator takes its configuration from the Processor. Its settings are plain
 * fields read when validation starts, so a change affects the next validation, including tasks
 * already queued by validateMultiple.
 */
public class SchemaValidatorImpl extends SchemaValidator {

    private Processor processor;
    private boolean lax;
    private InvalidityHandler invalidityHandler;    // EE
    private Destination destination;
    private QName documentElementName;
    private SchemaType documentElementType;
    private boolean expandAttributeDefaults = true;
    private boolean useXsiSchemaLocation;
    private boolean keepStatistics;     // EE
    private ValidationStatistics latestStatistics = null;

    /**
     * Create a SchemaValidator.
     *
     * @param processor the Saxon Processor. The SchemaValidator takes its configuration from the
     *                  Processor; it needs access to a schema cache.
     */

    public SchemaValidatorImpl(/*@NotNull*/ Processor processor) {
        this.processor = processor;
        // The property value is unboxed, so it must be a non-null Boolean.
        useXsiSchemaLocation = (Boolean) processor.getConfigurationProperty("http://saxon.sf.net/feature/useXsiSchemaLocation");
        // By default invalidities go to the configuration's ErrorListener, so the handler is
        // non-null unless setInvalidityHandler(null) is called.
        invalidityHandler = new InvalidityHandlerWrappingErrorListener(processor.getUnderlyingConfiguration().getErrorListener());
    }

    /**
     * Values are stored unconverted and are checked against the declared schema parameters each
     * time a validation starts.
     */
    private GlobalParameterSet suppliedParams = new GlobalParameterSet();

    /**
     * <p>Set whether lax validation is required. If lax validation is in force, then validation
     * will fail only if the
     * outermost element has a specified type annotation, and that type is known to the schema,
     * but validation against the specified type fails. In other cases (for example, where the processing
     * reaches an element for which no element declaration exists) validation will succeed but no
     * type information will be available for the resulting document.</p>
     * <p>In the case of strict validation (this is the default), the processing will always fail if
     * no type information is available.</p>
     *
     * @param lax set to true to request lax validation, or false to request strict validation (the default)
     */

    @Override
    public void setLax(boolean lax) {
        this.lax = lax;
    }

    /**
     * Determine whether the SchemaValidator has been set to perform lax validation.
     *
     * @return true if lax validation is being used. The default is false (strict validation).
     * @see #setLax
     */

    @Override
    public boolean isLax() {
        return lax;
    }

    /**
     * <p>Set an ErrorListener to be notified of any invalidities found during validation. </p>
     *
     * <p>This method sets a basic ErrorListener that does not attempt to recover
     * from errors. For more control over the reporting of invalidities,
     * use {@link #setInvalidityHandler(net.sf.saxon.lib.InvalidityHandler)} instead.</p>
     *
     * @param listener the error listener (replacing the one previously registered, if any)
     */

    @Override
    public void setErrorListener(ErrorListener listener) {
        // This replaces whatever handler was set before, including a report generator or a custom
        // handler; the last setter wins.
        invalidityHandler = new InvalidityHandlerWrappingErrorListener(listener);
    }

    /**
     * Get the ErrorListener being used by this SchemaValidator.
     * This will return the ErrorListener previously registered using
     * #setErrorListener. If a more sophisticated InvalidityHandler has been registered
     * instead, this method returns null.
     *
     * @return the registered ErrorListener, if there is one
     */

    @Override
    public ErrorListener getErrorListener() {
        // The listener is returned only while the handler is the wrapper. After
        // setValidityReporting or setInvalidityHandler this returns null.
        if (invalidityHandler instanceof InvalidityHandlerWrappingErrorListener) {
            return ((InvalidityHandlerWrappingErrorListener) invalidityHandler).getErrorListener();
        } else {
            return null;
        }
    }

    /**
     * Request validator to report invalidities in the format of an XML document conforming to
     * http://www.w3.org/2001/03-XMLSchema-test-suite/XMLSchema-test-group/invalid-schemas.xml
     *
     * @param destination the destination to contain the invalidity report. This is supplied
     *                    as the {@link net.sf.saxon.s9api.Destination} to which events will be written. This will
     *                    typically be an instance of {@link net.sf.saxon.s9api.XdmDestination} to capture the
     *                    report document in memory, but it can be any destination.
     */

    @Override
    public void setValidityReporting(Destination destination) throws SaxonApiException {
        // This replaces the current handler. validateMultiple later reads this destination back as
        // the target for its collated reports.
        invalidityHandler = processor.getUnderlyingConfiguration().createValidityReporter();
        ((InvalidityReportGeneratorEE) invalidityHandler).setDestination(destination);
    }


    @Override
    public InvalidityHandler getInvalidityHandler() {
        return invalidityHandler;
    }

    @Override
    public void setInvalidityHandler(InvalidityHandler handler) {
        invalidityHandler = handler;
    }

    @Override
    public void setCollectStatistics(boolean collect) {
        keepStatistics = collect;
        // Statistics from an earlier run are dropped whenever this setting changes.
        // reportValidationStatistics then writes nothing until the next validate call.
        latestStatistics = null;
    }

    @Override
    public boolean isCollectStatistics() {
        return keepStatistics;
    }

    @Override
    public void reportValidationStatistics(Destination destination) throws SaxonApiException {
        // Nothing is written unless a validate call has run with collection enabled.
        // validateMultiple never collects statistics.
        if (latestStatistics != null) {
            latestStatistics.report(processor, destination);
        }
    }

    /**
     * <p>Set whether the {@code xsi:schemaLocation} and {@code xsi:noNamespaceSchemaLocation}
     * attributes in the source document are to be recognized. The default is taken from the
     * configuration.</p>
     *
     * @param recognize the value <code>true</code> indicates that {@code xsi:schemaLocation}
     *                  attributes are to be recognized
     */

    @Override
    public void setUseXsiSchemaLocation(boolean recognize) {
        useXsiSchemaLocation = recognize;
    }

    /**
     * <p> Determine whether the {@code xsi:schemaLocation} and {@code xsi:noNamespaceSchemaLocation}
     * attributes in the source document are to be recognized.</p>
     *
     * @return true if {@code xsi:schemaLocation} and {@code xsi:noNamespaceSchemaLocation}
     *         attributes are to be recognized.
     */

    @Override
    public boolean isUseXsiSchemaLocation() {
        return useXsiSchemaLocation;
    }

    /**
     * Set the destination for the validated output. If no Destination is supplied, the document is validated
     * but is then discarded, only the validation status being retained.
     *
     * @param destination the destination to which the validated output will be written. This will typically
     *                    be an instance of {@link net.sf.saxon.s9api.XdmDestination} to capture the document in memory, but it can
     *                    be any destination.
     */

    @Override
    public void setDestination(Destination destination) {
        this.destination = destination;
    }

    /**
     * Get the destination for the validated output. If no Destination has previously been supplied, returns null.
     *
     * @return the destination to which the validated output will be written.
     */

    /*@Nullable*/
    @Override
    public Destination getDestination() {
        return destination;
    }

    /**
     * Set the expected name of the document element.
     *
     * @param name the QName of the expected document element name
     */

    @Override
    public void setDocumentElementName(/*@Nullable*/ QName name) {
        documentElementName = name;
    }

    /**
     * Get the expected name of the document element.
     *
     * @return the QName of the expected document element name
     */

    /*@Nullable*/
    @Override
    public QName getDocumentElementName() {
        return documentElementName;
    }

    /**
     * Set the schema type against which the outermost element is to be validated.
     *
     * @param name the name of the required type. This must be the name of a type
     *             which is either a built-in type or a type defined in an imported schema.
     * @throws SaxonApiException if the type is unknown
     */

    @Override
    public void setDocumentElementTypeName(QName name) throws SaxonApiException {
        Configuration config = processor.getUnderlyingConfiguration();
        // The type is resolved now, so an unknown name fails here rather than at validation time.
        // A failed lookup still leaves the field null, which clears any type set earlier.
        documentElementType = config.getSchemaType(name.getStructuredQName());
        if (documentElementType == null) {
            throw new SaxonApiException("Unknown type " + name.getClarkName());
        }
    }

    /**
     * Get the name of the schema type against which the outermost element is to be validated.
     *
     * @return name the name of the required type as previously set using {@link #setDocumentElementTypeName},
     *         or null if no type has been set.
     */

    /*@Nullable*/
    @Override
    public QName getDocumentElementTypeName() {
        if (documentElementType == null) {
            return null;
        } else {
            return new QName(documentElementType.getStructuredQName());
        }
    }

    /*@Nullable*/
    @Override
    protected SchemaType getDocumentElementType() {
        return documentElementType;
    }

    /**
     * Set whether default values defined in the schema are to be expanded.
     *
     * @param expand set to true to request that default values defined in the schema are added
     *               for missing elements and attributes. The default is true.
     */

    @Override
    public void setExpandAttributeDefaults(boolean expand) {
        expandAttributeDefaults = expand;
    }

    /**
     * Get whether default values defined in the schema are to be expanded.
     */

    @Override
    public boolean isExpandAttributeDefaults() {
        return expandAttributeDefaults;
    }

    /**
     * Set the value of a schema parameter, for use in conjunction with assertions
     * defined in the schema against which the document will be validated.
     *
     * @param name    the local name and namespace URI given as a QName, of the schema parameter
     * @param value   the value of the schema parameter
     */

    @Override
    public void setParameter(QName name, XdmValue value) {
        // A null value is stored as a null entry under the name rather than removing it.
        suppliedParams.put(name.getStructuredQName(), value == null ? null : value.getUnderlyingValue());
    }

    /**
     * Get the value of a parameter that has been supplied to the
     * schema validator.
     *
     * @param name the parameter name
     * @return the XdmValue representing the value of the parameter
     */

    @Override
    public XdmValue getParameter(QName name) {
        return XdmValue.wrap(suppliedParams.get(name.getStructuredQName()));
    }

    // Task that represents a single validation within a thread.

    class ValidationTask implements Callable<Outcome<Boolean>> {
        private Source source;
        private ValidationCompletionAction action = null;
        private InvalidityHandler handler = null;

        /**
         * Constructor.
         *
         * @param s the source
         */
        public ValidationTask(Source s, /*@Nullable*/ InvalidityHandler handler, /*@Nullable*/ ValidationCompletionAction action) {
            this.source = s;
            this.handler = handler;
            this.action = action;
        }

        /**
         * XPathException and SaxonApiException are returned inside the Outcome rather than thrown.
         * Any other exception escapes and surfaces through the Future.
         */
        public Outcome<Boolean> call() throws Exception {
            Receiver receiver;
            Configuration config = processor.getUnderlyingConfiguration();
            try {

                Controller controller = new Controller(config);
                controller.getExecutable().setSchemaAware(true);

                PipelineConfiguration pipe = controller.makePipelineConfiguration();
                pipe.setUseXsiSchemaLocation(useXsiSchemaLocation);
                pipe.setHostLanguage(52);

                ParseOptions options = new ParseOptions();
                options.setCheckEntityReferences(true);
                options.setValidationParams(convertParams(suppliedParams, config.getDeclaredSchemaParameters()));
                options.setInvalidityHandler(handler);
                options.setCheckEntityReferences(true);
                options.setExpandAttributeDefaults(expandAttributeDefaults);
                options.setSchemaValidationMode(lax ? 2 : 1);
                options.setStripSpace(0);
                options.setTopLevelType(documentElementType);
                if (documentElementName != null) {
                    options.setTopLevelElement(new StructuredQName(
                            documentElementName.getPrefix(),
                            documentElementName.getNamespaceURI(),
                            documentElementName.getLocalName()));
                }

                // Without a destination the output goes to a Sink, so only the validation status
                // survives. In validateMultiple the destination is always null, so each task
                // discards its output.
                Receiver output = (destination == null ? new Sink(pipe) : destination.getReceiver(config));
                output.setPipelineConfiguration(pipe);

                // The validator sits in front of the output receiver, and Sender pushes the source
                // events through it.
                receiver = config.getDocumentValidator(output, source.getSystemId(), options);
                Sender.send(source, receiver, options);
            } catch (XPathException e) {
                return new Outcome<Boolean>(e);
            } catch (SaxonApiException e) {
                return new Outcome<Boolean>(e);
            } finally {
                if (action != null) {
                    // This runs in the finally block, so the per-document report is ended and
                    // collected whether the document was valid, invalid, or failed to parse.
                    action.finish();
                }
            }
            // This is reached only when no exception was caught above.
            return new Outcome<Boolean>(true);
        }
    }

    /**
     * This hook runs once per task after validation, and is used to close and collect that
     * document's report.
     */
    interface ValidationCompletionAction {
        void finish() throws SaxonApiException;
    }

    /**
     * By default there is one thread per available processor.
     */
    private int threadCount = Runtime.getRuntime().availableProcessors();

    /**
     * Set the number of threads to be used for multi-document validation.
     *
     * @param tc the number of threads
     */
    public void setThreadCount(int tc) {
        // No check is made here; validateMultiple raises values below 1 to 1.
        this.threadCount = tc;
    }


    /**
     * Validate a number of source documents, in parallel as far as possible.
     * <p>Where an {@link InvalidityReportGeneratorEE} with a destination is in use, the invalidity
     * reports of the individual documents are collated and written to that destination.</p>

     * @param sources An iterable of {@link javax.xml.transform.Source} to validate.
     */
    @Override
    public void validateMultiple(/*@NotNull */Iterable<Source> sources) throws SaxonApiException {
        // Does this Configuration allow multithreading?
        if (!processor.getUnderlyingConfiguration().getBooleanProperty("http://saxon.sf.net/feature/allow-multithreading")) {
            // This overwrites the field, so the single-thread setting persists for later calls on
            // this validator.
            threadCount = 1;
        }

        if (threadCount < 1) {
            threadCount = 1;
        }

        // Executor service with given pool thread size
        ExecutorService executorService = Executors.newFixedThreadPool(threadCount);

        // An externally set output destination is not allowed here
        if (destination != null) {
            throw new IllegalStateException("Cannot validate multiple documents when destination is set externally");
        }

        // Destination for the collated invalidity reports, if any
        final Destination reportDestination;
        // Completion actions run on pool threads and add to this list concurrently, hence the
        // synchronized wrapper. Entries appear in completion order, not source order, so the
        // collated report may list documents in a different order from the input.
        final List<XdmNode> reportDocs = Collections.synchronizedList(new ArrayList<XdmNode>());
        if (invalidityHandler instanceof InvalidityReportGeneratorEE) {
            reportDestination = ((InvalidityReportGeneratorEE) invalidityHandler).getDestination();
        } else {
            reportDestination = null;
        }

        InvalidityHandler singleTaskHandler = invalidityHandler;     // EE
        ValidationCompletionAction completionAction = null;
        BlockingQueue<Future<Outcome<Boolean>>> queue = new LinkedBlockingQueue<Future<Outcome<Boolean>>>();

        for (Source s : sources) {
            // With a report generator, each document gets its own new report generator writing
            // to an in-memory XdmDestination, and the validator's generator only supplies the
            // collated destination. Any other handler is passed to the tasks as it is.
            if (reportDestination != null) {
                final XdmDestination dest = new XdmDestination();
                singleTaskHandler = processor.getUnderlyingConfiguration().createValidityReporter();
                ((InvalidityReportGeneratorEE) singleTaskHandler).setDestination(dest);
                final InvalidityReportGeneratorEE singleReportHandler = (InvalidityReportGeneratorEE)singleTaskHandler;
                // The per-document report records the configuration's XSD version: 11 gives "1.1",
                // anything else "1.0".
                singleReportHandler.setXsdVersion(processor.getUnderlyingConfiguration().getXsdVersion() == 11 ? "1.1" : "1.0");
                try {
                    // Reporting starts on the submitting thread before the task is queued, while
                    // endReporting runs later on a worker thread inside finish().
                    singleReportHandler.startReporting(s.getSystemId());
                } catch (XPathException e) {
                    e.printStackTrace();
                }
                completionAction = new ValidationCompletionAction() {
                    public void finish() throws SaxonApiException {
                        try {
                            singleReportHandler.endReporting();
                            reportDocs.add(((XdmDestination) singleReportHandler.getDestination()).getXdmNode());
                        } catch (XPathException e) {
                            throw new SaxonApiException(e);
                        }
                    }
                };

            }
            // Futures are kept in submission order for the outcome check below.
            Future<Outcome<Boolean>> result = executorService.submit(new ValidationTask(s, singleTaskHandler, completionAction));
            queue.add(result);
        }

        // No more tasks are accepted after this. The wait below allows up to 24 hours for the
        // queued ones to finish.
        executorService.shutdown();

        boolean finish = false;
        try {
            // Wait for all tasks to complete
            finish = executorService.awaitTermination(24, TimeUnit.HOURS);
        } catch (InterruptedException e) {
            // After an interrupt the tasks are cancelled and the thread's interrupt status is
            // restored. Because finish stays false, the method then throws the SaxonApiException
            // below.
            executorService.shutdownNow();
            Thread.currentThread().interrupt();
        }
        if (!finish) {
            throw new SaxonApiException("Some validation task(s) failed to complete within 24 hours");
        }

        // Process the outcomes; a task that failed other than by an XPathException causes an exception
        // We only handle one error at this point
        for (Future<Outcome<Boolean>> futureOutcome : queue) {
            try {
                // Outcomes are read in submission order. An outcome holding an XPathException,
                // which is how an invalid document ends, is ignored here because its invalidities
                // have already gone to the handler or to that document's report. The first other
                // exception is thrown, which leaves later outcomes unread and skips writing the
                // collated report.
                Outcome<Boolean> outcome = futureOutcome.get();
                final Exception ex = outcome.getException();
                if (ex != null) {
                    if (ex instanceof XPathException) {
                        // Swallow;
                    } else {
                        throw new SaxonApiException(ex);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                throw new SaxonApiException(e.getCause());
            }
        }

        // Write to the destination if it was set
        Location loc = ExplicitLocation.UNKNOWN_LOCATION;
        // The collated report is written only when the handler was an EE report generator. Each
        // per-document report is copied as a child of one validation-reports element in the Saxon
        // validation namespace.
        if (reportDestination != null) {
            final Receiver receiver = reportDestination.getReceiver(processor.getUnderlyingConfiguration());
            try {
                receiver.open();
                receiver.startDocument(0);
                receiver.startElement(new FingerprintedQName("", "http://saxon.sf.net/ns/validation", "validation-reports"),
                        Untyped.getInstance(), loc, 0);
                receiver.startContent();
                for (XdmNode node : reportDocs) {
                    node.getUnderlyingNode().copy(receiver, 0, loc);
                }
                receiver.endElement();
                receiver.endDocument();
                receiver.close();
            } catch (XPathException e) {
                try { receiver.close(); } catch (XPathException ignored) { }
                throw new SaxonApiException(e);
            }

        }
    }

    /**
     * Validate a source document.
     *
     * @param source the document to be validated
     * @throws net.sf.saxon.s9api.SaxonApiException if the document is found to be invalid, or if validation
     *                                               fails for any other reason, for example an unresolvable schema location
     */

    @Override
    public void validate(Source source) throws SaxonApiException {

        Configuration config = processor.getUnderlyingConfiguration();
        // The receiver is built first; getReceiver installs the same invalidityHandler into the
        // pipeline's options. The separate options built below are the ones handed to Sender.
        Receiver receiver = getReceiver(config, source.getSystemId());
        try {
            if (invalidityHandler instanceof InvalidityReportGenerator) {
                ((InvalidityReportGenerator) invalidityHandler).setXsdVersion(config.getXsdVersion() == 11 ? "1.1" : "1.0");
            }
            if (invalidityHandler != null) {
                invalidityHandler.startReporting(source.getSystemId());
            }
            ParseOptions options = new ParseOptions();
            options.setCheckEntityReferences(true);

            options.setValidationParams(convertParams(suppliedParams, config.getDeclaredSchemaParameters()));

            options.setInvalidityHandler(invalidityHandler);

            if (keepStatistics) {
                // Each validation gets a fresh statistics object, replacing the one from the
                // previous run.
                latestStatistics = new ValidationStatistics();
                options.setValidationStatisticsRecipient(latestStatistics.recipient);
            }

            Sender.send(source, receiver, options);
        } catch (XPathException e) {
            // The report is still ended in the finally block before this exception leaves the
            // method.
            throw new SaxonApiException(e);
        } finally {
            if (invalidityHandler != null) {
                try {
                    // A failure while ending the report is ignored, so it cannot replace an
                    // exception already propagating from the try block.
                    invalidityHandler.endReporting();
                } catch (XPathException e) {
                    // no action
                }
            }
        }

    }

    /**
     * "Convert" global parameter set to validation params
     *
     * @param suppliedParams  the params in the map
     * @param declaredParams  units stating the properties of the required paramters
     * @return  the validation parameters
     */
    protected ValidationParams convertParams(GlobalParameterSet suppliedParams, Collection<GlobalParam> declaredParams)
            throws XPathException {
        ValidationParams vp = new ValidationParams();
        // The new Controller exists only to provide a context for converting the parameter values.
        XPathContext context = new Controller(processor.getUnderlyingConfiguration()).newXPathContext();
        for (GlobalParam cp : declaredParams) {
            // Only declared schema parameters are considered; supplied values with no declaration
            // are ignored. A null result leaves that parameter out of the set.
            Sequence value = suppliedParams.convertParameterValue(cp.getVariableQName(), cp.getRequiredType(), true, context);
            if (value != null) {
                if (!(value instanceof GroundedValue)) {
                    // Non-grounded sequences are materialised, so the stored value is always a
                    // GroundedValue.
                    value = SequenceExtent.makeSequenceExtent(value.iterate());
                }
                vp.put(cp.getVariableQName(), value);
            }
        }
        return vp;
    }

    /**
     * Get a receiver to which the validated document can be written.
     *
     * @param config the Saxon Configuration. This is supplied so that the method can be used
     *               in a context where there is no Processor available.
     * @return a Receiver
     */

    @Override
    public Receiver getReceiver(Configuration config) throws SaxonApiException {
        return getReceiver(config, null);
    }

    /**
     * This builds a schema-aware executable whose package carries the super schema's local licence
     * id.
     */
    private Receiver getReceiver(Configuration config, String systemId) throws SaxonApiException {

        Controller controller = new Controller(config);

        Executable exec = controller.getExecutable();
        PackageData pack = new PackageData(config);
        // The configuration must be an EnterpriseConfiguration or this cast throws
        // ClassCastException.
        pack.setLocalLicenseId(((EnterpriseConfiguration)config).getSuperSchema().getLocalLicenseId());
        pack.setSchemaAware(true);
        exec.setTopLevelPackage(pack);
        exec.setSchemaAware(true);

        PipelineConfiguration pipe = controller.makePipelineConfiguration();
        pipe.setUseXsiSchemaLocation(useXsiSchemaLocation);
        pipe.setHostLanguage(52);

        // These options are taken from the pipeline and changed in place, so the pipeline and the
        // validator share one set.
        ParseOptions options = pipe.getParseOptions();
        options.setCheckEntityReferences(true);
        options.setExpandAttributeDefaults(expandAttributeDefaults);
        options.setSchemaValidationMode(lax ? 2 : 1);
        options.setStripSpace(0);
        options.setTopLevelType(documentElementType);
        options.setInvalidityHandler(invalidityHandler);
        if (documentElementName != null) {
            options.setTopLevelElement(new StructuredQName(
                    documentElementName.getPrefix(),
                    documentElementName.getNamespaceURI(),
                    documentElementName.getLocalName()));
        }
        try {
            options.setValidationParams(convertParams(suppliedParams, config.getDeclaredSchemaParameters()));
        } catch (XPathException e) {
            throw new SaxonApiException(e);
        }


        // A new receiver is obtained from the destination on every call.
        Receiver output = (destination == null ? new Sink(pipe) : destination.getReceiver(config));
        output.setPipelineConfiguration(pipe);

        return config.getDocumentValidator(output, systemId, options);

    }

    /**
     * Close the SchemaValidator and release resources. Closing the SchemaValidator will cause
     * any open streams used for output to be closed.
     *
     * @throws net.sf.saxon.s9api.SaxonApiException
     *
     */

    @Override
    public void close() throws SaxonApiException {
        if (destination != null) {
            destination.close();
            // Clearing the field makes a second close do nothing. Later validations then send
            // their output to a Sink.
            destination = null;
        }
    }


}
