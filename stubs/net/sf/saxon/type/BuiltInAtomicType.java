// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.DateTimeValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

// the built-in atomic types; fingerprints are fixed (513 upwards, in the order below)
public final class BuiltInAtomicType implements AtomicType {
    static final int K_ANY = 0, K_STRING = 1, K_BOOLEAN = 2, K_DECIMAL = 3, K_INTEGER = 4, K_DOUBLE = 5, K_DATE = 6,
            K_QNAME = 7, K_UNTYPED = 8;
    private static final List<BuiltInAtomicType> ALL = new ArrayList<>();
    private static final Map<String, BuiltInAtomicType> BY_NAME = new HashMap<>();
    private static final String NAME = "[\\p{L}_:][\\p{L}\\p{N}\\p{M}_:.\\-\\u00B7]*", NCNAME = NAME.replace(":", "");

    public static final BuiltInAtomicType ANY_ATOMIC = new BuiltInAtomicType("anyAtomicType", null, K_ANY, UType.ANY_ATOMIC, null),
            STRING = prim("string", K_STRING, UType.STRING, null),
            NORMALIZED_STRING = sub("normalizedString", STRING, null),
            TOKEN = sub("token", NORMALIZED_STRING, null),
            LANGUAGE = sub("language", TOKEN, "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*"),
            NMTOKEN = sub("NMTOKEN", TOKEN, "[\\p{L}\\p{N}\\p{M}_:.\\-\\u00B7]+"),
            NAME_TYPE = sub("Name", TOKEN, NAME),
            NCNAME_TYPE = sub("NCName", NAME_TYPE, NCNAME),
            ID = sub("ID", NCNAME_TYPE, null),
            IDREF = sub("IDREF", NCNAME_TYPE, null),
            ENTITY = sub("ENTITY", NCNAME_TYPE, null),
            BOOLEAN = prim("boolean", K_BOOLEAN, UType.BOOLEAN, "true|false|1|0"),
            DECIMAL = prim("decimal", K_DECIMAL, UType.DECIMAL, "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)"),
            INTEGER = new BuiltInAtomicType("integer", DECIMAL, K_INTEGER, UType.DECIMAL, "[+-]?\\d+"),
            NON_POSITIVE_INTEGER = range("nonPositiveInteger", INTEGER, null, "0"),
            NEGATIVE_INTEGER = range("negativeInteger", NON_POSITIVE_INTEGER, null, "-1"),
            LONG = range("long", INTEGER, "-9223372036854775808", "9223372036854775807"),
            INT = range("int", LONG, "-2147483648", "2147483647"),
            SHORT = range("short", INT, "-32768", "32767"),
            BYTE = range("byte", SHORT, "-128", "127"),
            NON_NEGATIVE_INTEGER = range("nonNegativeInteger", INTEGER, "0", null),
            UNSIGNED_LONG = range("unsignedLong", NON_NEGATIVE_INTEGER, "0", "18446744073709551615"),
            UNSIGNED_INT = range("unsignedInt", UNSIGNED_LONG, "0", "4294967295"),
            UNSIGNED_SHORT = range("unsignedShort", UNSIGNED_INT, "0", "65535"),
            UNSIGNED_BYTE = range("unsignedByte", UNSIGNED_SHORT, "0", "255"),
            POSITIVE_INTEGER = range("positiveInteger", NON_NEGATIVE_INTEGER, "1", null),
            DOUBLE = prim("double", K_DOUBLE, UType.DOUBLE, "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|[+-]?INF|NaN"),
            FLOAT = prim("float", K_DOUBLE, UType.FLOAT, DOUBLE.pattern.pattern()),
            DATE_TIME = prim("dateTime", K_DATE, UType.DATE_TIME, null),
            DATE = prim("date", K_DATE, UType.DATE, null),
            TIME = prim("time", K_DATE, UType.TIME, null),
            ANY_URI = prim("anyURI", K_STRING, UType.ANY_URI, null),
            QNAME = prim("QName", K_QNAME, UType.QNAME, "(" + NCNAME + ":)?" + NCNAME),
            UNTYPED_ATOMIC = prim("untypedAtomic", K_UNTYPED, UType.UNTYPED_ATOMIC, null);

    private final String local;
    private final int fingerprint;
    private final BuiltInAtomicType base;
    private final BuiltInAtomicType primitive;
    final int kind;
    private final UType uType;
    private final Pattern pattern;
    private BigInteger min, max;

    private BuiltInAtomicType(String local, BuiltInAtomicType base, int kind, UType uType, String pattern) {
        this.local = local;
        this.base = base;
        this.kind = kind;
        this.uType = uType;
        this.pattern = pattern != null ? Pattern.compile(pattern) : base != null ? base.pattern : null;
        primitive = base == null || base.base == null || kind == K_INTEGER && base.kind != K_INTEGER ? this : base.primitive;
        fingerprint = 513 + ALL.size();
        ALL.add(this);
        BY_NAME.put(local, this);
    }

    private static BuiltInAtomicType prim(String local, int kind, UType u, String pattern) {
        return new BuiltInAtomicType(local, ANY_ATOMIC, kind, u, pattern);
    }

    private static BuiltInAtomicType sub(String local, BuiltInAtomicType base, String pattern) {
        return new BuiltInAtomicType(local, base, base.kind, base.uType, pattern);
    }

    private static BuiltInAtomicType range(String local, BuiltInAtomicType base, String min, String max) {
        BuiltInAtomicType t = sub(local, base, null);
        t.min = min == null ? base.min : new BigInteger(min);
        t.max = max == null ? base.max : new BigInteger(max);
        return t;
    }

    static BuiltInAtomicType forName(String local) { return BY_NAME.get(local); }

    static BuiltInAtomicType forFingerprint(int fp) {
        return fp > 512 && fp <= 512 + ALL.size() ? ALL.get(fp - 513) : null;
    }

    public BuiltInAtomicType getBaseType() { return base; }

    // the primitive type (xs:integer counts as primitive here, as for comparisons)
    public BuiltInAtomicType getPrimitiveType() { return primitive; }
    public int getFingerprint() { return fingerprint; }
    public StructuredQName getStructuredQName() { return new StructuredQName("xs", NamespaceConstant.SCHEMA, local); }
    public String getDisplayName() { return "xs:" + local; }
    public String toString() { return getDisplayName(); }
    public boolean isOrdered(boolean optimistic) { return kind != K_QNAME && (this != ANY_ATOMIC || optimistic); }
    public boolean isExternalType() { return false; }
    public boolean isPlainType() { return true; }
    public ItemType getAtomizedItemType() { return this; }
    public ItemType getPrimitiveItemType() { return primitive; }
    public UType getUType() { return uType; }
    public boolean isSimpleType() { return true; }
    public boolean isNamespaceSensitive() { return kind == K_QNAME; }

    public Function getComponentAsFunction() {
        throw new UnsupportedOperationException("built-in types as function items");
    }

    public StringConverter getStringConverter(ConversionRules rules) { return new StringConverter(this); }

    public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
        ConversionResult r = parse(value, resolver);
        return r instanceof ValidationFailure ? (ValidationFailure) r : null;
    }

    // the value of this type that a lexical form denotes, or a ValidationFailure (FORG0001)
    ConversionResult parse(CharSequence in, NamespaceResolver resolver) {
        if (kind == K_UNTYPED) {
            return new UntypedAtomicValue(in);
        }
        String s = in.toString();
        s = this == STRING ? s : this == NORMALIZED_STRING ? s.replaceAll("[\\t\\n\\r]", " ") : s.trim().replaceAll("[ \\t\\n\\r]+", " ");
        if (kind == K_ANY || pattern != null && !pattern.matcher(s).matches()) {
            return new ValidationFailure("Invalid " + getDisplayName() + " value \"" + s + "\"");
        }
        switch (kind) {
            case K_BOOLEAN:
                return BooleanValue.get(s.equals("true") || s.equals("1"));
            case K_DECIMAL:
                return new DecimalValue(new java.math.BigDecimal(s));
            case K_INTEGER:
                BigInteger i = new BigInteger(s);
                if (min != null && i.compareTo(min) < 0 || max != null && i.compareTo(max) > 0) {
                    return new ValidationFailure("Value " + s + " is out of range for " + getDisplayName());
                }
                return new IntegerValue(i, this);
            case K_DOUBLE:
                return new DoubleValue(Double.parseDouble(s.replace("INF", "Infinity")), this);
            case K_DATE:
                return DateTimeValue.parse(s, this);
            case K_QNAME:
                int c = s.indexOf(':');
                String prefix = c < 0 ? "" : s.substring(0, c);
                String uri = resolver == null ? (c < 0 ? "" : null) : resolver.getURIForPrefix(prefix, true);
                return uri == null ? new ValidationFailure("Undeclared prefix in QName \"" + s + "\"")
                        : new QNameValue(new StructuredQName(prefix, uri, s.substring(c + 1)));
            default:
                return new StringValue(s, this);
        }
    }
}
