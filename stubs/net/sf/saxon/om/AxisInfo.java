// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public class AxisInfo {
    public static final int ATTRIBUTE = 2, CHILD = 3, DESCENDANT = 4, DESCENDANT_OR_SELF = 5, PARENT = 9, SELF = 12;
}
