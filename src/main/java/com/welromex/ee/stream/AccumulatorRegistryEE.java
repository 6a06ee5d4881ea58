/*
 * Creates one watch per selected accumulator, adds each to the given watch manager in list order,
 * and returns the watches keyed by accumulator. If the list names the same accumulator twice, two
 * watches are added, but the map keeps only the last.
 */
package com.welromex.ee.stream;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welromex.ee.stream.watch.AccumulatorWatch;
import com.welromex.ee.stream.watch.WatchManager;
import com.welromex.xslt3.instruct.Accumulator;

import net.sf.saxon.trans.IAccumulatorRegistry;

public class AccumulatorRegistryEE implements IAccumulatorRegistry {

    public static Map<Accumulator, AccumulatorWatch> registerSelectedAccumulators(WatchManager wm, List<Accumulator> accumulators) {
        Map<Accumulator, AccumulatorWatch> map = new HashMap<>();
        for (Accumulator a : accumulators) {
            AccumulatorWatch w = new AccumulatorWatch(a, wm);
            wm.addWatch(w);
            map.put(a, w);
        }
        return map;
    }
}
