// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import javax.xml.transform.ErrorListener;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.ValidationParams;

public class ParseOptions {
    private int schemaValidationMode;
    private int stripSpace = 3;
    private SchemaType topLevelType;
    private StructuredQName topLevelElement;
    private ValidationParams validationParams;
    private boolean checkEntityReferences, continueAfterErrors;
    private ErrorListener errorListener;
    private InvalidityHandler invalidityHandler;
    private int errorLimit = Integer.MAX_VALUE;
    private boolean expandAttributeDefaults = true;
    private ValidationStatisticsRecipient statisticsRecipient;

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
    public int getValidationErrorLimit() { return errorLimit; }
    public void setValidationErrorLimit(int limit) { errorLimit = limit; }
    public boolean isCheckEntityReferences() { return checkEntityReferences; }
    public void setCheckEntityReferences(boolean check) { checkEntityReferences = check; }
    public void setExpandAttributeDefaults(boolean expand) { expandAttributeDefaults = expand; }
    public boolean isExpandAttributeDefaults() { return expandAttributeDefaults; }
    public boolean isContinueAfterValidationErrors() { return continueAfterErrors; }
    public void setContinueAfterValidationErrors(boolean c) { continueAfterErrors = c; }
    public InvalidityHandler getInvalidityHandler() { return invalidityHandler; }
    public void setInvalidityHandler(InvalidityHandler handler) { invalidityHandler = handler; }
    public ErrorListener getErrorListener() { return errorListener; }
    public void setErrorListener(ErrorListener listener) { errorListener = listener; }
    public ValidationStatisticsRecipient getValidationStatisticsRecipient() { return statisticsRecipient; }
    public void setValidationStatisticsRecipient(ValidationStatisticsRecipient recipient) { statisticsRecipient = recipient; }
}
