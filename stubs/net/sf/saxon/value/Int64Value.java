// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

public class Int64Value extends IntegerValue {
    public Int64Value(long value) { super(value); }
}
