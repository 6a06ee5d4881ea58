/*
 * Holds the state shared by the validation stages of one pipeline. This covers settings such as
 * the error limit and invalidity handler, facts about the element now being started, the path of
 * open element names, and the running error count. Stages call report for each invalidity and
 * finish once at the end. Both of these begin the handler's reporting on first use, so
 * startReporting reaches the handler at most once per context.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.ElementDecl;
import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.Controller;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.InvalidityHandler;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.type.ValidationParams;

public class ValidationContext {
    final ConversionRules conversionRules;
    int errorLimit;
    Controller controller;
    ValidationParams params;
    InvalidityHandler invalidityHandler;
    String errorCode; // null: the native XSD error codes
    StartTagBufferEE startTagBuffer;
    ConstraintChecker constraintChecker;
    String systemId;
    int errorCount;
    // the element being started
    SchemaType xsiType;
    boolean nil;
    ElementDecl declaration;
    /**
     * Display names of the open elements, added by XSIAttributeHandler at each start tag and
     * removed by ValidationStack at each end tag; report joins them into the failure's path.
     */
    final List<String> path = new ArrayList<>();
    private boolean started;

    public ValidationContext(ConversionRules rules) {
        conversionRules = rules;
    }

    public void setErrorLimit(int limit) {
        errorLimit = limit;
    }

    public void setController(Controller controller) {
        this.controller = controller;
    }

    public void setValidationParams(ValidationParams params) {
        this.params = params;
    }

    public void setInvalidityHandler(InvalidityHandler handler) {
        invalidityHandler = handler;
    }

    public void setErrorCode(String code) {
        errorCode = code;
    }

    public void setStartTagBuffer(StartTagBufferEE buffer) {
        startTagBuffer = buffer;
    }

    public void setConstraintChecker(ConstraintChecker checker) {
        constraintChecker = checker;
    }

    public void startValidation(String systemId) {
        this.systemId = systemId;
        // Resets the count so that the error limit applies afresh to this document.
        errorCount = 0;
    }

    void start() throws XPathException {
        if (!started) {
            started = true;
            invalidityHandler.startReporting(systemId);
        }
    }

    void report(String message, String rule, Location loc) throws XPathException {
        start();
        ValidationFailure f = new ValidationFailure(message);
        // A configured code replaces every rule name; with none set, the rule itself, such as
        // cvc-id.2, becomes the error code.
        f.setErrorCode(errorCode != null ? errorCode : rule);
        // Example: with path [a, b] the failure path is /a/b; with no open element it is just /.
        f.setPath("/" + String.join("/", path));
        f.setLocator(loc);
        errorCount++;
        invalidityHandler.reportInvalidity(f);
        // The count includes this error, so a limit of 1 stops at the first error; a limit of 0 or
        // less also stops at the first, because the count is already 1.
        if (errorCount >= errorLimit) {
            throw new XPathException("Validation stopped at the error limit", errorCode);
        }
    }

    // with recovery, the invalidities are reported and the document passes on
    void finish(boolean recover) throws XPathException {
        // Makes sure the handler received startReporting even when nothing was reported, so
        // endReporting always follows it.
        start();
        invalidityHandler.endReporting();
        // Without recovery, any reported error fails validation, but only after the report has
        // been closed.
        if (errorCount > 0 && !recover) {
            throw new XPathException(errorCount + " validation errors", errorCode);
        }
    }
}
