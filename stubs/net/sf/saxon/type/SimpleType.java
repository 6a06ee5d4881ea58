// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.NamespaceResolver;

public interface SimpleType extends SchemaType {
    boolean isNamespaceSensitive();
    ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules);
}
