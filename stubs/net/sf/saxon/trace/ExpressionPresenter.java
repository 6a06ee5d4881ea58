// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trace;

import java.util.ArrayDeque;
import net.sf.saxon.expr.Expression;

public class ExpressionPresenter {
    /**
     * Output goes into this string builder and toString returns it, whereas Saxon's
     * ExpressionPresenter writes its events to a receiver.
     */
    private final StringBuilder out = new StringBuilder();
    private final ArrayDeque<String> open = new ArrayDeque<>();
    private boolean inStartTag;
    private String childRole;

    public int startElement(String name, Expression exp) {
        out.append(inStartTag ? "><" : "<").append(name);
        open.push(name);
        inStartTag = true;
        if (childRole != null) {
            emitAttribute("role", childRole);
            childRole = null;
        }
        return open.size();
    }

    public void setChildRole(String role) { childRole = role; }

    public void emitAttribute(String name, String value) {
        out.append(' ').append(name).append("=\"").append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
    }

    public int endElement() {
        String name = open.pop();
        out.append(inStartTag ? "/>" : "</" + name + ">");
        inStartTag = false;
        return open.size();
    }

    public String toString() { return out.toString(); }
}
