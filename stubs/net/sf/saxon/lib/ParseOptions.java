// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import javax.xml.transform.ErrorListener;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.ValidationParams;

// validation modes: 0 unset, 1 strict, 2 lax, 3 preserve, 4 strip, 8 by type;
// strip space: 0 none, 1 ignorable whitespace, 3 the configuration's setting
public class ParseOptions {
    private int schemaValidationMode;
    private int stripSpace = 3;
    private SchemaType topLevelType;
    private StructuredQName topLevelElement;
    private ValidationParams validationParams;
    private int validationErrorLimit = Integer.MAX_VALUE;
    private boolean checkEntityReferences;
    private boolean expandAttributeDefaults = true;
    private boolean continueAfterValidationErrors;
    private InvalidityHandler invalidityHandler;
    private ErrorListener errorListener;
    private ValidationStatisticsRecipient validationStatisticsRecipient;

    public int getSchemaValidationMode() { return schemaValidationMode; }
    public void setSchemaValidationMode(int mode) { schemaValidationMode = mode; }
    public int getStripSpace() { return stripSpace; }
    public void setStripSpace(int stripSpace) { this.stripSpace = stripSpace; }
    public SchemaType getTopLevelType() { return topLevelType; }
    public void setTopLevelType(SchemaType type) { topLevelType = type; }
    public StructuredQName getTopLevelElement() { return topLevelElement; }
    public void setTopLevelElement(StructuredQName name) { topLevelElement = name; }
    public ValidationParams getValidationParams() { return validationParams; }
    public void setValidationParams(ValidationParams params) { validationParams = params; }
    public int getValidationErrorLimit() { return validationErrorLimit; }
    public void setValidationErrorLimit(int limit) { validationErrorLimit = limit; }
    public boolean isCheckEntityReferences() { return checkEntityReferences; }
    public void setCheckEntityReferences(boolean check) { checkEntityReferences = check; }
    public boolean isExpandAttributeDefaults() { return expandAttributeDefaults; }
    public void setExpandAttributeDefaults(boolean expand) { expandAttributeDefaults = expand; }
    public boolean isContinueAfterValidationErrors() { return continueAfterValidationErrors; }
    public void setContinueAfterValidationErrors(boolean keepGoing) { continueAfterValidationErrors = keepGoing; }
    public InvalidityHandler getInvalidityHandler() { return invalidityHandler; }
    public void setInvalidityHandler(InvalidityHandler handler) { invalidityHandler = handler; }
    public ErrorListener getErrorListener() { return errorListener; }
    public void setErrorListener(ErrorListener listener) { errorListener = listener; }
    public ValidationStatisticsRecipient getValidationStatisticsRecipient() { return validationStatisticsRecipient; }

    public void setValidationStatisticsRecipient(ValidationStatisticsRecipient recipient) {
        validationStatisticsRecipient = recipient;
    }
}
