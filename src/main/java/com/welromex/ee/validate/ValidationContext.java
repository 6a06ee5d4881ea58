package com.welromex.ee.validate;

import net.sf.saxon.Controller;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.InvalidityHandler;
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
        errorCount = 0;
    }
}
