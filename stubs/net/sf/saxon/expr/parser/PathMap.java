// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import java.util.*;
import net.sf.saxon.expr.*;
import net.sf.saxon.pattern.NodeTest;

// Roots (expressions that start paths), nodes reached from them, and arcs (axis + node test) between nodes.
public class PathMap {
    private final List<PathMapRoot> roots = new ArrayList<>();

    public PathMap(Expression exp) {
        PathMapNodeSet finals = exp.addToPathMap(this, null);
        if (finals != null) {
            for (PathMapNode n : finals) {
                n.returnable = true;
            }
        }
    }

    public PathMapRoot makeNewRoot(Expression exp) {
        for (PathMapRoot r : roots) {
            if (r.rootExpression.equals(exp)) {
                return r;
            }
        }
        PathMapRoot r = new PathMapRoot(exp);
        roots.add(r);
        return r;
    }

    // the paths starting at "/" or at the context item, merged into one root (null if none)
    public PathMapRoot getContextDocumentRoot() {
        PathMapRoot m = null;
        for (PathMapRoot r : roots) {
            if (r.rootExpression instanceof RootExpression || r.rootExpression instanceof ContextItemExpression) {
                m = m == null ? new PathMapRoot(r.rootExpression) : m;
                m.arcs.addAll(r.arcs);
                m.atomized |= r.atomized;
                m.returnable |= r.returnable;
                m.unknownDependencies |= r.unknownDependencies;
            }
        }
        return m;
    }

    public static class PathMapNode {
        final List<PathMapArc> arcs = new ArrayList<>();
        boolean returnable, atomized, unknownDependencies;

        public PathMapNode createArc(int axis, NodeTest test) {
            for (PathMapArc a : arcs) {
                if (a.axis == axis && a.test.equals(test)) {
                    return a.target;
                }
            }
            PathMapArc a = new PathMapArc(axis, test, new PathMapNode());
            arcs.add(a);
            return a.target;
        }

        public PathMapArc[] getArcs() { return arcs.toArray(new PathMapArc[0]); }

        public void setReturnable(boolean returnable) { this.returnable = returnable; }

        public boolean isReturnable() { return returnable; }

        public void setAtomized() { atomized = true; }

        public boolean isAtomized() { return atomized; }

        public void setHasUnknownDependencies() { unknownDependencies = true; }

        public boolean hasUnknownDependencies() { return unknownDependencies; }
    }

    public static class PathMapRoot extends PathMapNode {
        final Expression rootExpression;

        PathMapRoot(Expression root) { rootExpression = root; }
    }

    public static class PathMapArc {
        private final int axis;
        private final NodeTest test;
        private final PathMapNode target;

        PathMapArc(int axis, NodeTest test, PathMapNode target) {
            this.axis = axis;
            this.test = test;
            this.target = target;
        }

        public int getAxis() { return axis; }

        public NodeTest getNodeTest() { return test; }

        public PathMapNode getTarget() { return target; }
    }

    public static class PathMapNodeSet extends HashSet<PathMapNode> {
        public PathMapNodeSet() { }

        public PathMapNodeSet(PathMapNode node) { add(node); }

        // the nodes reached from these nodes by one step
        public PathMapNodeSet createArc(int axis, NodeTest test) {
            PathMapNodeSet targets = new PathMapNodeSet();
            for (PathMapNode n : this) {
                targets.add(n.createArc(axis, test));
            }
            return targets;
        }
    }
}
