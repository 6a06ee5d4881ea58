/*
 * Keeps the latest value of each accumulator in a map keyed by the accumulator object. setValue
 * replaces any previous value, and getValue returns null for an accumulator never set.
 */
package com.welromex.ee.stream;

import java.util.HashMap;
import java.util.Map;

import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.om.GroundedValue;
import net.sf.saxon.trans.IAccumulatorManager;

// the current value of each accumulator, as the streamed document reaches it
public class AccumulatorManagerEE implements IAccumulatorManager {

    private final Map<Accumulator, GroundedValue> values = new HashMap<>();

    public GroundedValue getValue(Accumulator accumulator) {
        return values.get(accumulator);
    }

    public void setValue(Accumulator accumulator, GroundedValue value) {
        values.put(accumulator, value);
    }
}
