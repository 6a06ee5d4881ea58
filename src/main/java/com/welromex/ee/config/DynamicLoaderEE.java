package com.welromex.ee.config;

import net.sf.saxon.lib.DynamicLoader;

// Loads classes named in configuration settings (the host's loading serves this edition as is).
public class DynamicLoaderEE extends DynamicLoader {
}
