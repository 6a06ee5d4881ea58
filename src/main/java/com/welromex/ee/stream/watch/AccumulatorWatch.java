package com.welromex.ee.stream.watch;

import com.welromex.xslt3.instruct.Accumulator;

public class AccumulatorWatch implements Watch {

    private final Accumulator accumulator;

    public AccumulatorWatch(Accumulator accumulator) {
        this.accumulator = accumulator;
    }
}
