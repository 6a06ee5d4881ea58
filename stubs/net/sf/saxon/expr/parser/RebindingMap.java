// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.HashMap;
import net.sf.saxon.expr.Binding;

public class RebindingMap extends HashMap<Binding, Binding> {
}
