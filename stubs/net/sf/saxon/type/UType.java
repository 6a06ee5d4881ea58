// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

// a set of basic item kinds: node kinds (bit = node kind code), primitive atomic types, functions
public final class UType {
    private static final String[] NAMES = {"", "element", "attribute", "text", "", "", "", "processing-instruction",
            "comment", "document", "", "", "", "namespace", "", "", "xs:string", "xs:boolean", "xs:decimal", "xs:float",
            "xs:double", "xs:dateTime", "xs:date", "xs:time", "xs:anyURI", "xs:QName", "xs:untypedAtomic", "function"};
    public static final UType ANY_NODE = new UType(0x238e), STRING = bit(16), BOOLEAN = bit(17), DECIMAL = bit(18),
            FLOAT = bit(19), DOUBLE = bit(20), DATE_TIME = bit(21), DATE = bit(22), TIME = bit(23), ANY_URI = bit(24),
            QNAME = bit(25), UNTYPED_ATOMIC = bit(26), FUNCTION = bit(27), ANY_ATOMIC = new UType(0x7ff0000),
            STRING_LIKE = new UType(STRING.bits | ANY_URI.bits | UNTYPED_ATOMIC.bits);
    private final int bits;

    private UType(int bits) { this.bits = bits; }
    private static UType bit(int n) { return new UType(1 << n); }

    // the UType of one node kind (a Type code)
    public static UType fromTypeCode(int nodeKind) { return new UType(1 << nodeKind); }
    public UType union(UType other) { return new UType(bits | other.bits); }
    public boolean overlaps(UType other) { return (bits & other.bits) != 0; }
    public boolean subsumes(UType other) { return (bits & other.bits) == other.bits; }
    public boolean equals(Object o) { return o instanceof UType && ((UType) o).bits == bits; }
    public int hashCode() { return bits; }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < NAMES.length; i++) {
            if ((bits >> i & 1) != 0) {
                sb.append(sb.length() == 0 ? "" : "|").append(NAMES[i]);
            }
        }
        return sb.toString();
    }
}
