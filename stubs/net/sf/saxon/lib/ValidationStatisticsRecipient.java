// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

import java.util.Map;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;

public interface ValidationStatisticsRecipient {
    void notifyValidationStatistics(Map<StructuredQName, Integer> elements, Map<SchemaType, Integer> types);
}
