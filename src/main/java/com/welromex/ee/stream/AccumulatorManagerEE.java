package com.welromex.ee.stream;

import net.sf.saxon.trans.IAccumulatorManager;

public class AccumulatorManagerEE implements IAccumulatorManager {
}
