// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

public interface SchemaType {
    int getFingerprint();
    StructuredQName getStructuredQName();
    boolean isSimpleType();

    // a built-in type's component: its class and name
    default Function getComponentAsFunction() throws XPathException {
        return new CallableFunction(1, (c, args) -> switch (args[0].head().getStringValue()) {
            case "class" -> new StringValue(isSimpleType() ? "Simple Type Definition" : "Complex Type Definition");
            case "name" -> new QNameValue(getStructuredQName());
            default -> EmptySequence.getInstance();
        }, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }

    // the typed value of content annotated with this type; untypedAtomic unless a type converts it
    default Sequence atomize(CharSequence value) throws XPathException {
        return new UntypedAtomicValue(value);
    }
}
