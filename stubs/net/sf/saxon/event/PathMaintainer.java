// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

// keeps the path of the current element, e.g. /a[1]/b[2]
public class PathMaintainer extends ProxyReceiver {
    private final Deque<String> path = new ArrayDeque<>();
    private final Deque<Map<String, Integer>> siblings = new ArrayDeque<>();

    public PathMaintainer(Receiver next) {
        super(next);
        siblings.push(new HashMap<>());
    }

    public void startElement(NodeName name, SchemaType type, Location loc, int props) throws XPathException {
        String n = name.getDisplayName();
        int pos = siblings.peek().merge(n, 1, Integer::sum);
        path.addLast(n + "[" + pos + "]");
        siblings.push(new HashMap<>());
        super.startElement(name, type, loc, props);
    }

    public void endElement() throws XPathException {
        path.removeLast();
        siblings.pop();
        super.endElement();
    }

    public String getPath() { return path.isEmpty() ? "/" : "/" + String.join("/", path); }
}
