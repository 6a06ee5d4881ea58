// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

public final class Token {
    public static final int UNION = 1, INTERSECT = 2, EQUALS = 6, OR = 9, AND = 10, LT = 12, GT = 13, LE = 14, NE = 22;
    public static final int FEQ = 50, FNE = 51, FLT = 52, FGT = 53, FLE = 54;
}
