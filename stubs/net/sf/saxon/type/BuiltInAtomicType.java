// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import net.sf.saxon.lib.ConversionRules;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.CalendarValue;
import net.sf.saxon.value.DecimalValue;
import net.sf.saxon.value.DoubleValue;
import net.sf.saxon.value.IntegerValue;
import net.sf.saxon.value.NumericValue;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.UntypedAtomicValue;

public class BuiltInAtomicType implements AtomicType {
    private static final int K_ANY = 0, K_STRING = 1, K_BOOLEAN = 2, K_DECIMAL = 3, K_INTEGER = 4, K_DOUBLE = 5, K_DATE = 6,
            K_QNAME = 7, K_UNTYPED = 8;
    static final List<BuiltInAtomicType> ALL = new ArrayList<>();
    private static final String NMCHAR = "[\\p{L}\\p{N}\\p{M}_:.\\-\\u00B7]", NAME = "[\\p{L}_:]" + NMCHAR + "*", NCNAME = NAME.replace(":", "");

    public static final BuiltInAtomicType ANY_ATOMIC = new BuiltInAtomicType("anyAtomicType", null, K_ANY, UType.ANY_ATOMIC, null),
            STRING = prim("string", K_STRING, UType.STRING, null),
            BOOLEAN = prim("boolean", K_BOOLEAN, UType.BOOLEAN, "true|false|1|0"),
            DECIMAL = prim("decimal", K_DECIMAL, UType.DECIMAL, "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)"),
            INTEGER = new BuiltInAtomicType("integer", DECIMAL, K_INTEGER, UType.DECIMAL, "[+-]?\\d+"),
            DOUBLE = prim("double", K_DOUBLE, UType.DOUBLE, DECIMAL.pattern.pattern() + "([eE][+-]?\\d+)?|[+-]?INF|NaN"),
            FLOAT = prim("float", K_DOUBLE, UType.FLOAT, DOUBLE.pattern.pattern()),
            DATE = prim("date", K_DATE, UType.DATE, null),
            TIME = prim("time", K_DATE, UType.TIME, null),
            QNAME = prim("QName", K_QNAME, UType.QNAME, "(" + NCNAME + ":)?" + NCNAME),
            UNTYPED_ATOMIC = prim("untypedAtomic", K_UNTYPED, UType.UNTYPED_ATOMIC, null);
    private static final BuiltInAtomicType NORMALIZED_STRING = sub("normalizedString", STRING, null);

    static {
        // Only the types built in this class exist in this stub, whereas Saxon also defines types
        // such as xs:duration, xs:hexBinary and xs:gYear.
        prim("dateTime", K_DATE, UType.DATE_TIME, null);
        prim("anyURI", K_STRING, UType.ANY_URI, null);
        BuiltInAtomicType token = sub("token", NORMALIZED_STRING, null), ncName = sub("NCName", sub("Name", token, NAME), NCNAME);
        sub("language", token, "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*");
        sub("NMTOKEN", token, NMCHAR + "+");
        sub("ID", ncName, null);
        sub("IDREF", ncName, null);
        sub("ENTITY", ncName, null);
        BuiltInAtomicType nonNegative = range("nonNegativeInteger", INTEGER, "0", null);
        range("positiveInteger", nonNegative, "1", null);
        range("negativeInteger", range("nonPositiveInteger", INTEGER, null, "0"), null, "-1");
        BuiltInAtomicType i = range("long", INTEGER, "-9223372036854775808", "9223372036854775807");
        range("byte", range("short", range("int", i, "-2147483648", "2147483647"), "-32768", "32767"), "-128", "127");
        i = range("unsignedLong", nonNegative, null, "18446744073709551615");
        range("unsignedByte", range("unsignedShort", range("unsignedInt", i, null, "4294967295"), null, "65535"), null, "255");
    }

    private final String local;
    private final int fingerprint, kind;
    private final BuiltInAtomicType base, primitive;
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
        // Fingerprints follow creation order here, so adding or reordering a type shifts every
        // later one. Saxon takes each built-in type's fingerprint from a fixed table of standard
        // names.
        fingerprint = 513 + ALL.size();
        ALL.add(this);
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

    boolean derivesFrom(ItemType t) { return this == t || base != null && base.derivesFrom(t); }
    public BuiltInAtomicType getBaseType() { return base; }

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
    public StringConverter getStringConverter(ConversionRules rules) { return new StringConverter(this); }

    public ValidationFailure validateContent(CharSequence value, NamespaceResolver resolver, ConversionRules rules) {
        return parse(value, resolver) instanceof ValidationFailure f ? f : null;
    }

    public AtomicValue atomize(CharSequence value) throws XPathException {
        ConversionResult r = parse(value, null);
        if (r instanceof ValidationFailure f) {
            throw f.makeException();
        }
        return (AtomicValue) r;
    }

    ConversionResult parse(CharSequence in, NamespaceResolver resolver) {
        if (kind == K_UNTYPED) {
            return new UntypedAtomicValue(in);
        }
        String s = in.toString();
        s = this == STRING ? s : this == NORMALIZED_STRING ? s.replaceAll("[\\t\\n\\r]", " ") : s.trim().replaceAll("[ \\t\\n\\r]+", " ");
        if (kind == K_ANY || pattern != null && !pattern.matcher(s).matches()) {
            return new ValidationFailure("Invalid " + this + " value \"" + s + "\"");
        }
        int c = s.indexOf(':');
        String prefix = c < 0 ? "" : s.substring(0, c);
        return switch (kind) {
            case K_BOOLEAN -> BooleanValue.get(s.equals("true") || s.equals("1"));
            case K_DECIMAL -> new DecimalValue(new BigDecimal(s));
            // xs:float shares the double kind, so a float is parsed and kept at double precision
            // in a DoubleValue. Saxon instead rounds it to single precision in a FloatValue.
            case K_DOUBLE -> new DoubleValue(Double.parseDouble(s.replace("INF", "Infinity")), this);
            case K_DATE -> CalendarValue.parse(s, this);
            case K_INTEGER -> {
                BigInteger i = new BigInteger(s);
                yield min != null && i.compareTo(min) < 0 || max != null && i.compareTo(max) > 0
                        ? new ValidationFailure("Value " + s + " is out of range for " + this) : new IntegerValue(i, this);
            }
            case K_QNAME -> {
                String uri = resolver == null ? (c < 0 ? "" : null) : resolver.getURIForPrefix(prefix, true);
                yield uri == null ? new ValidationFailure("Undeclared prefix in QName \"" + s + "\"")
                        : new QNameValue(new StructuredQName(prefix, uri, s.substring(c + 1)));
            }
            default -> new StringValue(s, this);
        };
    }

    ConversionResult cast(AtomicValue value) {
        if (value.getItemType().derivesFrom(this)) {
            return value;
        } else if (value instanceof StringValue || kind == K_STRING || kind == K_UNTYPED) {
            return parse(value.getStringValue(), null);
        } else if (value instanceof BooleanValue b && kind >= K_DECIMAL && kind <= K_DOUBLE) {
            return cast(new IntegerValue(b.getBooleanValue() ? 1 : 0));
        } else if (value instanceof NumericValue n) {
            double d = n.getDoubleValue();
            if (kind == K_BOOLEAN) {
                return BooleanValue.get(d != 0 && !Double.isNaN(d));
            } else if (kind == K_DOUBLE) {
                return new DoubleValue(d, this);
            } else if (Double.isFinite(d) && (kind == K_DECIMAL || kind == K_INTEGER)) {
                return kind == K_DECIMAL ? new DecimalValue(n.getDecimalValue()) : parse(n.getDecimalValue().toBigInteger().toString(), null);
            }
        }
        // Casts between date and time types, such as xs:dateTime to xs:date, fail here because a
        // calendar value is neither a string nor numeric. Saxon performs them as XPath casting
        // allows.
        return new ValidationFailure("Cannot convert " + value.getItemType() + " " + value + " to " + this);
    }
}
