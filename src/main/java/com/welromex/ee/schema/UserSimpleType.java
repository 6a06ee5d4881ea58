/*
 * Implements user-defined simple types for validation and typed values. Restriction, list and
 * union are told apart by the derivation method. variety() climbs restriction links to the type
 * that fixes the kind, and most queries (plain type, primitive type, list-ness, atomizing) ask it.
 * validateContent first checks the base, the list item type or the union members, then checks this
 * type's own facets on the whitespace-processed value. Facet values are compared through valueKey,
 * which turns strings into comparable typed values using the built-in ancestor's converter.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.Sequence;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ItemType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.UType;
import net.sf.saxon.type.ValidationFailure;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.SequenceExtent;

// Atomic restriction of a simple base type (null: xs:anySimpleType), list (members = item type) or union (members).
public class UserSimpleType extends UserDefinedType implements SimpleType, ItemType {
    /**
     * A facet as written in the schema: its name, e.g. "maxLength", and its unparsed lexical
     * value, e.g. "10"; numeric values are parsed only when checked.
     */
    public record Facet(String name, String value) {}

    /**
     * A list keeps exactly its item type, at index 0. A union keeps its member types in the order
     * they are tried.
     */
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
        // A restriction takes this from its base. A list or union is namespace-sensitive if any
        // member is, e.g. a list of xs:QName.
        if (getDerivationMethod() == RESTRICTION) {
            return getBaseType() instanceof SimpleType s && s.isNamespaceSensitive();
        }
        return members.stream().anyMatch(SimpleType::isNamespaceSensitive);
    }

    // the first type up the restriction chain that is not a restriction: built-in, list, union or null
    private SchemaType variety() {
        SchemaType t = this;
        // The loop stops at a type that is not a UserSimpleType (a built-in type or a null base)
        // or at a user list or union. E.g. a restriction of a restriction of xs:decimal yields
        // xs:decimal.
        while (t instanceof UserSimpleType u && u.getDerivationMethod() == RESTRICTION) {
            t = u.getBaseType();
        }
        return t;
    }

    // as an item type, an atomic restriction stands within the primitive type of its built-in ancestor
    public boolean isPlainType() {
        return variety() instanceof BuiltInAtomicType;
    }

    public ItemType getAtomizedItemType() {
        return this;
    }

    public ItemType getPrimitiveItemType() {
        // Lists, unions and chains that end in null all report xs:anyAtomicType.
        return variety() instanceof BuiltInAtomicType b ? b.getPrimitiveItemType() : BuiltInAtomicType.ANY_ATOMIC;
    }

    public UType getUType() {
        return getPrimitiveItemType().getUType();
    }

    // a list's typed value: each token by the item type; a union's: by the first member type that accepts it
    public Sequence atomize(CharSequence value) throws XPathException {
        SchemaType variety = variety();
        // Each token is atomized by the item type, and only the first item of each result is kept;
        // e.g. "1  2 3" with item type xs:integer gives three integers.
        if (variety instanceof UserSimpleType u && u.getDerivationMethod() == LIST) {
            List<Item> items = new ArrayList<>();
            for (String token : tokens(value)) {
                items.add(u.members.get(0).atomize(token).head());
            }
            return new SequenceExtent(items);
        }
        // A union tries its members in order, and the first that validates the whole string (with
        // no resolver or rules) decides. If none does, control falls through to the default
        // atomize.
        if (variety instanceof UserSimpleType u) {
            for (SimpleType m : u.members) {
                if (m.validateContent(value, null, null) == null) {
                    return m.atomize(value);
                }
            }
        }
        return variety instanceof BuiltInAtomicType b ? b.atomize(value) : SimpleType.super.atomize(value);
    }

    // the whitespace-separated tokens of a list value
    private static List<String> tokens(CharSequence value) {
        // Trimming before splitting avoids a leading empty token. The filter also turns an
        // all-whitespace value into an empty list, e.g. "  " gives zero tokens.
        return Stream.of(value.toString().trim().split("\\s+")).filter(t -> !t.isEmpty()).toList();
    }

    public boolean isListType() {
        return variety() instanceof UserSimpleType u && u.getDerivationMethod() == LIST;
    }

    public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
        ValidationFailure f = null;
        // Only the first failing token's failure is kept; tokens after it are visited but no
        // longer validated.
        if (getDerivationMethod() == LIST) {
            for (String token : tokens(value)) {
                if (f == null) {
                    f = members.get(0).validateContent(token, resolver, rules);
                }
            }
        } else if (getDerivationMethod() == UNION) {
            // Fails only if every member rejects the value. With no members, allMatch is true, so
            // every value is rejected.
            if (members.stream().allMatch(t -> t.validateContent(value, resolver, rules) != null)) {
                f = new ValidationFailure("Value \"" + value + "\" matches no member type of the union");
            }
        } else if (getBaseType() instanceof SimpleType base) {
            f = base.validateContent(value, resolver, rules);
        }
        // Facets see the value as written only when the variety is exactly xs:string. Otherwise it
        // is collapsed: trimmed, with each whitespace run turned into one space, e.g. " a \n b "
        // becomes "a b".
        String v = variety() == BuiltInAtomicType.STRING ? value.toString() : value.toString().trim().replaceAll("\\s+", " ");
        // A failure from the base or the members takes precedence, so facets run only on a value
        // the base already accepts.
        return f != null ? f : checkFacets(v);
    }

    private ValidationFailure checkFacets(String value) {
        // Enumeration compares by value key rather than by string, so for an integer base "01"
        // matches "1".
        if (!any("enumeration", e -> key(value).equals(key(e)))) {
            return new ValidationFailure("Value \"" + value + "\" is not in the enumeration");
        }
        // When there are several pattern facets, the value passes if any one matches.
        // String.matches requires the whole value to match, as schema patterns do.
        if (!any("pattern", p -> value.matches(regex(p)))) {
            return new ValidationFailure("Value \"" + value + "\" does not match the pattern");
        }
        // Length counts list items for a list and code points otherwise, so a supplementary
        // character counts as one; e.g. "a b c" as a list has length 3.
        int length = isListType() ? tokens(value).size() : value.codePointCount(0, value.length());
        for (Facet facet : facets) {
            String v = facet.value();
            boolean ok = switch (facet.name()) {
                case "length" -> length == Integer.parseInt(v);
                case "minLength" -> length >= Integer.parseInt(v);
                case "maxLength" -> length <= Integer.parseInt(v);
                // Range facets compare typed values through compare, so for xs:integer "9" is
                // below "10" even though it is above it as a string.
                case "minInclusive" -> compare(value, v) >= 0;
                case "maxInclusive" -> compare(value, v) <= 0;
                case "minExclusive" -> compare(value, v) > 0;
                case "maxExclusive" -> compare(value, v) < 0;
                // Any other facet name passes here.
                default -> true;
            };
            if (!ok) {
                return new ValidationFailure("Value \"" + value + "\" violates the " + facet.name() + " facet " + v);
            }
        }
        return null;
    }

    // no facet of this name, or one of them passes
    private boolean any(String name, Predicate<String> test) {
        // A facet name may occur several times, so all of its values are gathered before testing.
        List<String> values = facets.stream().filter(f -> f.name().equals(name)).map(Facet::value).toList();
        return values.isEmpty() || values.stream().anyMatch(test);
    }

    static String regex(String xsd) {
        // Rewrites the XSD-only escapes \i (name-start character) and \c (name character) as Java
        // character classes. All other pattern syntax reaches Java's regex engine as written.
        return xsd.replace("\\i", "[\\p{L}_:]").replace("\\c", "[\\p{L}\\p{N}\\p{M}_:.\\-\\u00B7]");
    }

    private Object typed(String s) {
        // Converts with the built-in ancestor's string converter. For a list, a union or a null
        // base, the string itself is returned.
        return variety() instanceof BuiltInAtomicType b ? b.getStringConverter(null).convertString(s) : s;
    }

    private Object key(String s) {
        return valueKey(this, s);
    }

    // the key by which two values of a simple type compare: the typed value's, else the string itself
    public static Object valueKey(SimpleType type, String s) {
        try {
            // A conversion result that is not an AtomicValue falls back to the raw string. A
            // checked XPathException is wrapped as IllegalStateException, so facet checks
            // propagate it unchecked.
            Object v = type instanceof UserSimpleType u ? u.typed(s) : type instanceof BuiltInAtomicType b
                    ? b.getStringConverter(null).convertString(s) : s;
            return v instanceof AtomicValue a ? a.getXPathComparable(false, null, 0) : s;
        } catch (XPathException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private int compare(String a, String b) {
        // Numeric values compare across numeric types directly, e.g. 2 against 2.5. Anything else
        // compares by value key, cast to Comparable.
        return typed(a) instanceof NumericValue n ? n.compareTo(typed(b)) : ((Comparable<Object>) key(a)).compareTo(key(b));
    }

    public static String isTypeDerivationOK(SimpleType derived, SchemaType base, int block) {
        // Returns the derivation error message, or null if derived may stand for base under the
        // merged block mask.
        return derivationError(derived, base, block);
    }
}
