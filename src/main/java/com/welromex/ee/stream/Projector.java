package com.welromex.ee.stream;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;

import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.ProxyReceiver;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.expr.parser.PathMap;
import net.sf.saxon.om.AxisInfo;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Type;

/**
 * This receiver prunes the events sent to it to suppress elements and descendants invisible to a given set of
 * paths, given that the events come individually in non-streamable order.
 * 
 */

public class Projector extends ProxyReceiver {

    /**
     * Inside a copy-all subtree the entries are "dummy" strings, not sets. They are never cast,
     * because events there take the copy-all branch before any peek.
     */
    private Stack pathPositionStack;    // each entry is PathMapNodeSet
    private Stack isCopiedStack;        // each entry is a Boolean indicating if the element is being copied
    private int level = 0;              // depth of element nodes
    /**
     * Depth of the element whose path target is atomized or returnable. Everything deeper is
     * copied whole. MAX_VALUE means no such element is open.
     */
    private int copyAllLevel = Integer.MAX_VALUE;
    private int inputNodes = 0;
    private int outputNodes = 0;

    private boolean displayStatistics = false;

    /**
     * Namespace bindings held back from dropped elements, kept so they can be replayed on the
     * first copied descendant.
     */
    private NamespaceBinding[] nsStack = new NamespaceBinding[20];
    private int nsStackTop = 0;

    /**
     * nsCountStack[level-1] counts the bindings the element at that level pushed onto nsStack, so
     * endElement can pop exactly that many.
     */
    private int[] nsCountStack = new int[20];


    /**
     * Create a Projector for a given pathmap
     * @param pathMapRoot the pathmap
     */

    public Projector(PathMap.PathMapRoot pathMapRoot, Receiver next) {
        super(next);
        pathPositionStack = new Stack();
        isCopiedStack = new Stack();
        // The bottom entry is the root state, used for children of the document node.
        pathPositionStack.push(new PathMap.PathMapNodeSet(pathMapRoot));
    }

    public void setPipelineConfiguration(PipelineConfiguration pipe) {
        super.setPipelineConfiguration(pipe);
        displayStatistics = pipe.getConfiguration().isTiming();
    }

    public void startElement(NodeName elemName, SchemaType typeCode, Location location, int properties) throws XPathException {
        // Element levels start at 1. Per-level arrays are indexed level-1 and double when depth
        // exceeds them, so depth 21 with length 20 grows to 40.
        level++;
        inputNodes++;
        // make room for the namespace count of this level
        if (level > nsCountStack.length) {
            nsCountStack = Arrays.copyOf(nsCountStack, nsCountStack.length * 2);
        }

        boolean elementCopied = false;
        // The test is strictly greater: the element that set copyAllLevel took the path-matching
        // branch itself.
        if (level > copyAllLevel) {
            // we're within a returnable subtree, the whole of which is to be kept
            super.startElement(elemName, typeCode, location, properties);
            elementCopied = true;
            // The placeholder keeps this stack as deep as isCopiedStack, so endElement's pops stay
            // balanced.
            pathPositionStack.push("dummy");
        } else {

            // Determine the set of PathMapArcs that we might follow from any of the available PathMapNodes.
            // Each element on the stack is the set of states we might currently be in.

            PathMap.PathMapNodeSet state = (PathMap.PathMapNodeSet) pathPositionStack.peek();
            PathMap.PathMapNodeSet newState = new PathMap.PathMapNodeSet();
            boolean foundMatch = false;

            for (Iterator it0 = state.iterator(); it0.hasNext(); ) {
                PathMap.PathMapNode pathNode = (PathMap.PathMapNode) it0.next();


                PathMap.PathMapArc[] pathMapArcs = pathNode.getArcs();
                for (PathMap.PathMapArc arc : pathMapArcs) {
                    NodeTest test = arc.getNodeTest();
                    if (test.matches(Type.ELEMENT, elemName, typeCode)) {
                        foundMatch = true;
                        PathMap.PathMapNode target = arc.getTarget();
                        newState.add(target);
                        // Because this branch is reached only when copyAllLevel is MAX_VALUE, the
                        // first such match fixes the copy-all depth for this subtree.
                        if (target.isAtomized() || target.isReturnable()) {
                            copyAllLevel = level;
                        }
                    }
                    // A descendant arc keeps its source node live whether or not this element
                    // matched, so deeper elements can still match it.
                    if (arc.getAxis() == AxisInfo.DESCENDANT) {
                        // continue looking for a match on descendants
                        newState.add(pathNode);
                    }
                }
            }
            pathPositionStack.push(newState);
            if (foundMatch) {
                super.startElement(elemName, typeCode, location, properties);
                elementCopied = true;
            }
        }

        if (elementCopied) {
            outputNodes++;
            // output the namespaces declared on the dropped ancestors, skipping any
            // that are hidden by a later declaration of the same prefix
            int pendingNamespaces = 0;
            // Index level-2 is the parent in isCopiedStack. This walks up through consecutive
            // dropped ancestors to the nearest copied one. Their bindings are the top
            // pendingNamespaces entries of nsStack: parent 2 plus grandparent 1 gives the last 3
            // entries.
            for (int i=level-2; i>=0; i--) {
                if ((Boolean)isCopiedStack.get(i)) {
                    break;
                }
                pendingNamespaces += nsCountStack[i];
            }
            for (int i = nsStackTop - pendingNamespaces; i<nsStackTop; i++) {
                // A later entry with the same prefix is a closer declaration that hides this one,
                // so only the innermost binding per prefix is emitted.
                boolean duplicate = false;
                for (int j = i+1; j<nsStackTop; j++) {
                    if (nsStack[j].getPrefix().equals(nsStack[i].getPrefix())) {
                        duplicate = true;
                        break;
                    }
                }
                if (!duplicate) {
                    super.namespace(nsStack[i], 0);
                }
            }
        }

        String indent = SPACES.substring(0, Math.min(isCopiedStack.size(), SPACES.length()));
        System.err.println(indent + "Element " + elemName.getDisplayName() + " - " + (elementCopied ? "retained" : "dropped"));
        // Pushed after the namespace replay, so the loop above sees only ancestors. Child events
        // peek this entry.
        isCopiedStack.push(elementCopied);
    }

    private static String SPACES = "                                                                               ";

    /**
     * Handle an attribute event.
     */

    public void attribute(NodeName nameCode, SimpleType typeCode, CharSequence value, Location locationId, int properties) throws XPathException {
        inputNodes++;
        if (level > copyAllLevel) {
            // we're within a returnable subtree, the whole of which is to be kept
            super.attribute(nameCode, typeCode, value, locationId, properties);
            outputNodes++;
        } else {
            // Outside a copy-all subtree, an attribute is kept only if its element was copied and
            // some arc accepts it. The return ensures it is emitted at most once.
            if ((Boolean)isCopiedStack.peek()) {

                // look to see if the arcs from the current PathMapNodeSet say we should retain this attribute
                // (note, most paths are so simple they only have one PathMapNode, so we're not too worried
                // about the repeated scanning of PathMapNodes at successive levels in the tree)

                PathMap.PathMapNodeSet state = (PathMap.PathMapNodeSet)pathPositionStack.peek();

                for (Object aState : state) {
                    PathMap.PathMapNode pathNode = (PathMap.PathMapNode) aState;

                    PathMap.PathMapArc[] pathMapArcs = pathNode.getArcs();
                    for (int arcIndex = 0; arcIndex < pathMapArcs.length; arcIndex++) {
                        PathMap.PathMapArc arc = pathMapArcs[arcIndex];
                        NodeTest test = arc.getNodeTest();
                        if (test.matches(Type.ATTRIBUTE, nameCode, typeCode)) {
                            super.attribute(nameCode, typeCode, value, locationId, properties);
                            outputNodes++;
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Notify a namespace. Namespaces are notified <b>after</b> the startElement event, and before
     * any children for the element. The namespaces that are reported are only required
     * to include those that are different from the parent element; however, duplicates may be reported.
     * A namespace must not conflict with any namespaces already used for element or attribute names.
     *
     * @param namespaceBinding an object holding the prefix/uri pair representing the namespace binding
     */

    public void namespace(NamespaceBinding namespaceBinding, int properties) throws XPathException {
        // Bindings on a copied element pass straight through. Bindings on a dropped element are
        // deferred and counted against this level.
        if ((Boolean)isCopiedStack.peek()) {
            super.namespace(namespaceBinding, properties);
        } else {
            if (nsStack.length <= nsStackTop) {
                NamespaceBinding[] newNsStack = new NamespaceBinding[nsStack.length * 2];
                System.arraycopy(nsStack, 0, newNsStack, 0, nsStackTop);
                nsStack = newNsStack;
            }
            nsStack[nsStackTop++] = namespaceBinding;
            nsCountStack[level - 1]++;
        }
    }

    /**
     * Handle a text node event.
     */

    public void characters(CharSequence chars, Location locationId, int properties) throws XPathException {
        inputNodes++;
        // Unlike the other node kinds, this uses >=. Text directly inside the element that set
        // copyAllLevel is kept without an arc test.
        if (level >= copyAllLevel) {
            // we're within an element that is to be kept
            super.characters(chars, locationId, properties);
            outputNodes++;
        } else {
            // look to see if the arcs from the current PathMapNodeSet say we should retain this text node
            // (note, most paths are so simple they only have one PathMapNode, so we're not too worried
            // about the repeated scanning of PathMapNodes at successive levels in the tree)

            PathMap.PathMapNodeSet state = (PathMap.PathMapNodeSet)pathPositionStack.peek();
            for (Iterator it0 = state.iterator(); it0.hasNext(); ) {
                PathMap.PathMapNode pathNode = (PathMap.PathMapNode) it0.next();
                PathMap.PathMapArc[] pathMapArcs = pathNode.getArcs();
                for (int arcIndex = 0; arcIndex < pathMapArcs.length; arcIndex++) {
                    PathMap.PathMapArc arc = pathMapArcs[arcIndex];
                    NodeTest test = arc.getNodeTest();
                    if (test.matches(Type.TEXT, null, null)) {
                        super.characters(chars, locationId, properties);
                        outputNodes++;
                        return;
                    }
                }
            }
        }
    }


    /**
     * Handle a comment event.
     */

    public void comment(CharSequence chars, Location locationId, int properties) throws XPathException {
        inputNodes++;
        if (level > copyAllLevel) {
            // we're within a returnable subtree, the whole of which is to be kept
            super.comment(chars, locationId, properties);
            outputNodes++;
        } else {
            // look to see if the arcs from the current PathMapNodeSet say we should retain this comment node
            // (note, most paths are so simple they only have one PathMapNode, so we're not too worried
            // about the repeated scanning of PathMapNodes at successive levels in the tree)

            PathMap.PathMapNodeSet state = (PathMap.PathMapNodeSet)pathPositionStack.peek();
            for (Iterator it0 = state.iterator(); it0.hasNext(); ) {
                PathMap.PathMapNode pathNode = (PathMap.PathMapNode) it0.next();
                PathMap.PathMapArc[] pathMapArcs = pathNode.getArcs();
                for (int arcIndex = 0; arcIndex < pathMapArcs.length; arcIndex++) {
                    PathMap.PathMapArc arc = pathMapArcs[arcIndex];
                    NodeTest test = arc.getNodeTest();
                    if (test.matches(Type.COMMENT, null, null)) {
                        super.comment(chars, locationId, properties);
                        outputNodes++;
                        return;
                    }
                }
            }
        }

    }

    /**
     * Handle a processing instruction event.
     */

    public void processingInstruction(String target, CharSequence data, Location locationId, int properties) throws XPathException {
        inputNodes++;
        if (level > copyAllLevel) {
            // we're within a returnable subtree, the whole of which is to be kept
            super.processingInstruction(target, data, locationId, properties);
            outputNodes++;
        } else {
            // look to see if the arcs from the current PathMapNodeSet say we should retain this PI node
            // (note, most paths are so simple they only have one PathMapNode, so we're not too worried
            // about the repeated scanning of PathMapNodes at successive levels in the tree)

            PathMap.PathMapNodeSet state = (PathMap.PathMapNodeSet)pathPositionStack.peek();
            for (Iterator it0 = state.iterator(); it0.hasNext(); ) {
                PathMap.PathMapNode pathNode = (PathMap.PathMapNode) it0.next();
                PathMap.PathMapArc[] pathMapArcs = pathNode.getArcs();
                for (int arcIndex = 0; arcIndex < pathMapArcs.length; arcIndex++) {
                    PathMap.PathMapArc arc = pathMapArcs[arcIndex];
                    NodeTest test = arc.getNodeTest();
                    // A processing-instruction target is matched as a name in no namespace.
                    if (test.matches(Type.PROCESSING_INSTRUCTION, new NoNamespaceName(target), null)) {
                        super.processingInstruction(target, data, locationId, properties);
                        outputNodes++;
                        return;
                    }
                }
            }
        }
    }


    /**
     * Handle an end-of-element event
     */

    public void endElement() throws XPathException {
        // The pops mirror the pushes in startElement. isCopiedStack and pathPositionStack must
        // stay the same depth as level.
        boolean wasCopied = (Boolean)isCopiedStack.pop();
        if (wasCopied) {
            super.endElement();
        }
        pathPositionStack.pop();
        level--;
        // Leaving the element that set copy-all ends the whole-subtree copy for its following
        // siblings.
        if (level < copyAllLevel) {
            copyAllLevel = Integer.MAX_VALUE;
        }
        // After the decrement, level indexes the same slot that namespace() used for this element.
        // Zeroing it lets the next sibling start with no deferred bindings.
        nsStackTop -= nsCountStack[level];
        nsCountStack[level] = 0;
    }

    public void endDocument() throws XPathException {
        if (displayStatistics) {
            outputStatistics(System.err);
        }
        super.endDocument();
    }

    /**
     * Output statistics of tree size before and after document projection
     * @param out the destination for the statistics
     */

    public void outputStatistics(PrintStream out) {
        out.println("Document projection for " + getSystemId());
        // Integer arithmetic: 200 input and 50 output nodes give 100 - 25 = 75%.
        out.println("-- Input nodes " + inputNodes + "; output nodes " + outputNodes +
                        "; reduction = " + (100 - 100 * outputNodes / inputNodes) + '%');
    }


}
