// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

public final class StaticProperty {
    public static final int DEPENDS_ON_CURRENT_ITEM = 0x01, DEPENDS_ON_CONTEXT_ITEM = 0x02, DEPENDS_ON_POSITION = 0x04,
            DEPENDS_ON_LAST = 0x08, DEPENDS_ON_CONTEXT_DOCUMENT = 0x10, DEPENDS_ON_FOCUS = 0x1e,
            DEPENDS_ON_CURRENT_GROUP = 0x20, DEPENDS_ON_REGEX_GROUP = 0x40, DEPENDS_ON_LOCAL_VARIABLES = 0x80,
            DEPENDS_ON_USER_FUNCTIONS = 0x100, DEPENDS_ON_ASSIGNABLE_GLOBALS = 0x200;
    // cardinalities: the union of two is their bitwise OR
    public static final int ALLOWS_ZERO = 1 << 13, ALLOWS_ONE = 1 << 14, ALLOWS_MANY = 1 << 15,
            EMPTY = ALLOWS_ZERO, EXACTLY_ONE = ALLOWS_ONE, ALLOWS_ZERO_OR_ONE = ALLOWS_ZERO | ALLOWS_ONE,
            ALLOWS_ONE_OR_MORE = ALLOWS_ONE | ALLOWS_MANY, ALLOWS_ZERO_OR_MORE = ALLOWS_ZERO | ALLOWS_ONE | ALLOWS_MANY;
    public static final int ORDERED_NODESET = 0x20000, NON_CREATIVE = 0x400000, CONTEXT_DOCUMENT_NODESET = 0x800000;

}
