// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.trace;

import net.sf.saxon.expr.Expression;

// Writes an expression tree as XML text; each element may carry the role its parent gave it.
public class ExpressionPresenter {
    private final StringBuilder out = new StringBuilder();
    private final java.util.ArrayDeque<String> open = new java.util.ArrayDeque<>();
    private boolean inStartTag;
    private String childRole;

    public int startElement(String name, Expression exp) {
        closeStartTag();
        out.append('<').append(name);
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
        out.append(' ').append(name).append("=\"").append(escape(value)).append('"');
    }

    public int endElement() {
        String name = open.pop();
        if (inStartTag) {
            out.append("/>");
            inStartTag = false;
        } else {
            out.append("</").append(name).append('>');
        }
        return open.size();
    }

    private void closeStartTag() {
        if (inStartTag) {
            out.append('>');
            inStartTag = false;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    public String toString() { return out.toString(); }
}
