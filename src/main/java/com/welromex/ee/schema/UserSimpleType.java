package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.ValidationFailure;

// Atomic restriction of a simple base type, list (members = item type) or union (members).
public class UserSimpleType extends UserDefinedType implements SimpleType {
    public record Facet(String name, String value) {}

    private final List<SimpleType> members = new ArrayList<>();
    private final List<Facet> facets = new ArrayList<>();

    public UserSimpleType(StructuredQName name, int fingerprint, int block) {
        super("Simple Type Definition", name, fingerprint, block);
    }

    public List<SimpleType> getMemberTypes() {
        return members;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public boolean isSimpleType() {
        return true;
    }

    public boolean isNamespaceSensitive() {
        if (getDerivationMethod() == RESTRICTION) {
            return ((SimpleType) getBaseType()).isNamespaceSensitive();
        }
        return members.stream().anyMatch(SimpleType::isNamespaceSensitive);
    }

    public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
        ValidationFailure f = null;
        if (getDerivationMethod() == LIST) {
            for (String token : value.toString().trim().split("\\s+")) {
                if (!token.isEmpty() && f == null) {
                    f = members.get(0).validateContent(token, resolver, rules);
                }
            }
        } else if (getDerivationMethod() == UNION) {
            if (members.stream().allMatch(t -> t.validateContent(value, resolver, rules) != null)) {
                f = new ValidationFailure("Value \"" + value + "\" matches no member type of the union");
            }
        } else {
            f = ((SimpleType) getBaseType()).validateContent(value, resolver, rules);
        }
        return f != null ? f : checkFacets(value.toString().trim().replaceAll("\\s+", " "));
    }

    private ValidationFailure checkFacets(String value) {
        boolean enumerated = false, found = false;
        for (Facet facet : facets) {
            if (!facet.name().equals("enumeration")) {
                throw new UnsupportedOperationException("facet " + facet.name() + " not yet supported");
            }
            enumerated = true;
            found |= facet.value().equals(value);
        }
        return enumerated && !found ? new ValidationFailure("Value \"" + value + "\" is not in the enumeration") : null;
    }

    public static String isTypeDerivationOK(SimpleType derived, SchemaType base, int block) {
        return derivationError(derived, base, block);
    }
}
