// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import javax.xml.transform.SourceLocator;

public interface Location extends SourceLocator {
}
