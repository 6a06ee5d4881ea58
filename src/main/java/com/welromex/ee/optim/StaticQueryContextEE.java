/*
 * A static query context for this edition, built either as an ordinary context or, through the
 * second constructor, as the configuration's default one.
 */
package com.welromex.ee.optim;

import net.sf.saxon.Configuration;
import net.sf.saxon.query.StaticQueryContext;

public class StaticQueryContextEE extends StaticQueryContext {

    public StaticQueryContextEE(Configuration config) {
        super(config);
    }

    // isDefault: this is the configuration's own default context
    public StaticQueryContextEE(Configuration config, boolean isDefault) {
        super(config, isDefault);
    }
}
