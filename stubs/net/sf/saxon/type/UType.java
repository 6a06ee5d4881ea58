// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public record UType(int bits) {
    /**
     * This stub names only the node kinds and atomic kinds listed here, without the duration,
     * gregorian or binary types that Saxon's UType also covers, and toString silently skips any
     * set bit that has no name.
     */
    private static final String[] NAMES = (",element,attribute,text,,,,processing-instruction,comment,document,,,,namespace,,,xs:string,"
            + "xs:boolean,xs:decimal,xs:float,xs:double,xs:dateTime,xs:date,xs:time,xs:anyURI,xs:QName,xs:untypedAtomic,function").split(",");
    public static final UType ANY_NODE = new UType(0x238e), STRING = fromTypeCode(16), BOOLEAN = fromTypeCode(17),
            DECIMAL = fromTypeCode(18), FLOAT = fromTypeCode(19), DOUBLE = fromTypeCode(20), DATE_TIME = fromTypeCode(21),
            DATE = fromTypeCode(22), TIME = fromTypeCode(23), ANY_URI = fromTypeCode(24), QNAME = fromTypeCode(25),
            UNTYPED_ATOMIC = fromTypeCode(26), FUNCTION = fromTypeCode(27), ANY_ATOMIC = new UType(0x7ff0000),
            STRING_LIKE = new UType(STRING.bits | ANY_URI.bits | UNTYPED_ATOMIC.bits);

    public static UType fromTypeCode(int nodeKind) { return new UType(1 << nodeKind); }
    public UType union(UType other) { return new UType(bits | other.bits); }
    public boolean overlaps(UType other) { return (bits & other.bits) != 0; }
    public boolean subsumes(UType other) { return (bits & other.bits) == other.bits; }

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
