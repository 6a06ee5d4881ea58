// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.value.SequenceType;

public class OperandRole {
    public static final int SETS_NEW_FOCUS = 1, USES_NEW_FOCUS = 2;
    public static final OperandRole SAME_FOCUS_ACTION = new OperandRole(0, OperandUsage.TRANSMISSION, null),
            FOCUS_CONTROLLING_SELECT = new OperandRole(SETS_NEW_FOCUS, OperandUsage.INSPECTION, null),
            FOCUS_CONTROLLED_ACTION = new OperandRole(USES_NEW_FOCUS, OperandUsage.TRANSMISSION, null),
            INSPECT = new OperandRole(0, OperandUsage.INSPECTION, null),
            ABSORB = new OperandRole(0, OperandUsage.ABSORPTION, null),
            NAVIGATE = new OperandRole(0, OperandUsage.NAVIGATION, null);
    private final int properties;
    private final OperandUsage usage;

    /**
     * The required type is ignored here; Saxon's OperandRole keeps it and returns it from
     * getRequiredType.
     */
    public OperandRole(int properties, OperandUsage usage, SequenceType requiredType) {
        this.properties = properties;
        this.usage = usage;
    }

    public OperandUsage getUsage() { return usage; }
    public boolean setsNewFocus() { return (properties & SETS_NEW_FOCUS) != 0; }
    public boolean hasSameFocus() { return (properties & USES_NEW_FOCUS) == 0; }
}
