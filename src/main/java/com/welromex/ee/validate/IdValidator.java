/*
 * Enforces ID uniqueness and IDREF resolution for one document. ID tokens go into a set as
 * attributes stream past, and IDREF tokens are remembered with the location of their first use. At
 * endDocument every remembered reference without a matching ID is reported, so a reference may
 * come before its ID. The static tokens helper is shared with EntityValidator.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.UserDefinedType;
import com.welromex.ee.schema.UserSimpleType;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

public class IdValidator extends ProxyReceiver {
    private ValidationContext context;
    private final Set<String> ids = new HashSet<>();
    private final Map<String, Location> refs = new HashMap<>();

    public IdValidator(Receiver next) {
        super(next);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    // the tokens of a value of that built-in type, a type derived from it, or a list of it
    static String[] tokens(SchemaType t, String local, CharSequence value) {
        // Walks up from t until it reaches the built-in atomic type with the given local name; a
        // list type steps to its first member type, and a derived type steps to its base. Example:
        // a list of a type restricted from IDREF reaches IDREF in two steps. Once the walk leaves
        // user simple types and built-in atomic types, t becomes null.
        while (t != null && !(t instanceof BuiltInAtomicType && t.getStructuredQName().getLocalPart().equals(local))) {
            t = t instanceof UserSimpleType u ? (u.getDerivationMethod() == UserDefinedType.LIST ? u.getMemberTypes().get(0) : u.getBaseType())
                    : t instanceof BuiltInAtomicType b ? b.getBaseType() : null;
        }
        // No match gives an empty array; otherwise the trimmed value is split on runs of
        // whitespace, so " a  b " gives [a, b].
        return t == null ? new String[0] : value.toString().trim().split("\\s+");
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) throws XPathException {
        for (String id : tokens(type, "ID", value)) {
            // Set.add returns false for a token already seen, so the second and every later
            // occurrence of an ID is reported, each at its own location.
            if (!ids.add(id)) {
                context.report("Duplicate ID " + id, "cvc-id.2", loc);
            }
        }
        for (String ref : tokens(type, "IDREF", value)) {
            // putIfAbsent keeps the first location, so an IDREF that is used several times and
            // never resolved is reported once, at its first use.
            refs.putIfAbsent(ref, loc);
        }
        super.attribute(name, type, value, loc, props);
    }

    public void endDocument() throws XPathException {
        for (Map.Entry<String, Location> ref : refs.entrySet()) {
            if (!ids.contains(ref.getKey())) {
                context.report("No ID matches IDREF " + ref.getKey(), "cvc-id.1", ref.getValue());
            }
        }
        super.endDocument();
    }
}
