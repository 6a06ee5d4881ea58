// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.pattern.NodeTest;

// Paths from "/" and from the context item share one root, the context document root.
public class PathMap {
    private final Map<Object, PathMapRoot> roots = new HashMap<>();

    public PathMap(Expression exp) {
        PathMapNodeSet finals = exp.addToPathMap(this, null);
        if (finals != null) {
            finals.forEach(n -> n.returnable = true);
        }
    }

    public PathMapRoot makeNewRoot(Expression exp) {
        boolean context = exp instanceof RootExpression || exp instanceof ContextItemExpression;
        return roots.computeIfAbsent(context ? PathMap.class : exp, k -> new PathMapRoot());
    }

    public PathMapRoot getContextDocumentRoot() { return roots.get(PathMap.class); }

    public static class PathMapNode {
        final Map<List<Object>, PathMapArc> arcs = new LinkedHashMap<>();
        boolean returnable, atomized, unknownDependencies;

        public PathMapNode createArc(int axis, NodeTest test) {
            return arcs.computeIfAbsent(List.of(axis, test), k -> new PathMapArc(axis, test, new PathMapNode())).target;
        }

        public PathMapArc[] getArcs() { return arcs.values().toArray(new PathMapArc[0]); }
        public boolean isReturnable() { return returnable; }
        public void setAtomized() { atomized = true; }
        public boolean isAtomized() { return atomized; }
        public void setHasUnknownDependencies() { unknownDependencies = true; }
        public boolean hasUnknownDependencies() { return unknownDependencies; }
    }

    public static class PathMapRoot extends PathMapNode { }

    public record PathMapArc(int axis, NodeTest test, PathMapNode target) {
        public int getAxis() { return axis; }
        public NodeTest getNodeTest() { return test; }
        public PathMapNode getTarget() { return target; }
    }

    public static class PathMapNodeSet extends HashSet<PathMapNode> {
        public PathMapNodeSet() { }
        public PathMapNodeSet(PathMapNode node) { add(node); }

        public PathMapNodeSet createArc(int axis, NodeTest test) {
            PathMapNodeSet targets = new PathMapNodeSet();
            forEach(n -> targets.add(n.createArc(axis, test)));
            return targets;
        }
    }
}
