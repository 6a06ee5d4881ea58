/*
 * Checks identity constraints by building a light tree of elements as events arrive and testing
 * each element's constraints when it ends. tuples uses select, which follows child steps, to build
 * one field tuple per selected node. Key and other tables are built and checked at the scoping
 * element's end. A keyref is queued and checked against the first later key table it refers to.
 * The validation context must be set before events arrive.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.ElementDecl;
import com.welromex.ee.schema.IdentityConstraint;
import com.welromex.ee.schema.IdentityConstraint.Path;
import com.welromex.ee.schema.UserComplexType;
import com.welromex.ee.schema.UserSimpleType;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Sink;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;

// Checks an element's constraints at its end; a keyref waits for its key.
public class ConstraintChecker extends Sink {
    private ValidationContext context;
    private StartTagBufferEE startTagBuffer;
    private final Deque<Node> open = new ArrayDeque<>();
    private final List<Map.Entry<IdentityConstraint, Node>> keyrefs = new ArrayList<>();

    // a field's value is keyed by its typed value
    private record Node(ElementDecl decl, StructuredQName name, SchemaType type, Location location, Map<StructuredQName, Object> attributes,
            StringBuilder text, List<Node> children) {
        Object key() {
            // Simple-content complex types use their content type. Any other type falls back to
            // untypedAtomic, and the trimmed text is keyed under it.
            SimpleType t = type instanceof UserComplexType u ? u.getSimpleContentType() : type instanceof SimpleType s ? s : null;
            return UserSimpleType.valueKey(t != null ? t : BuiltInAtomicType.UNTYPED_ATOMIC, text.toString().trim());
        }
    }

    public ConstraintChecker(PipelineConfiguration pipe) {
        super(pipe);
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    public void setStartTagBuffer(StartTagBufferEE buffer) {
        startTagBuffer = buffer;
    }

    public void startElement(NodeName name, SchemaType type, Location location, int properties) {
        // The declaration is read from the validation context at this moment, so the context must
        // already hold this element's declaration.
        Node n = new Node(context.declaration, ValidationStack.qName(name), type, location, new HashMap<>(), new StringBuilder(), new ArrayList<>());
        if (!open.isEmpty()) {
            open.peek().children().add(n);
        }
        open.push(n);
    }

    public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {
        open.peek().attributes().put(ValidationStack.qName(name), UserSimpleType.valueKey(type, value.toString()));
    }

    public void characters(CharSequence chars, Location loc, int props) {
        if (!open.isEmpty()) {
            open.peek().text().append(chars);
        }
    }

    public void endElement() throws XPathException {
        Node n = open.pop();
        List<IdentityConstraint> constraints = n.decl() == null ? List.of() : n.decl().getIdentityConstraints();
        // Keyrefs are queued before this element's own tables are built, so a keyref whose key
        // sits on the same element is checked right here.
        constraints.stream().filter(c -> c.getRefer() != null).forEach(c -> keyrefs.add(Map.entry(c, n)));
        for (IdentityConstraint c : constraints) {
            Set<List<Object>> table = new HashSet<>();
            boolean key = c.getCategory().equals("key");
            for (List<Object> t : c.getRefer() == null ? tuples(c, n) : List.<List<Object>>of()) {
                // A tuple with a missing field is reported for a key and skipped for other
                // constraints. A complete tuple is reported if it is already in the table. For
                // example, fields (a,b) giving [1,2] twice reports the second [1,2], and [1,null]
                // is reported only under a key.
                if (t.contains(null) ? key : !table.add(t)) {
                    context.report(c.getStructuredQName() + ": missing or duplicate " + t, key ? "cvc-identity-constraint.4.2"
                            : "cvc-identity-constraint.4.1", n.location());
                }
            }
            for (Map.Entry<IdentityConstraint, Node> r : List.copyOf(keyrefs)) {
                // The condition removes a queued keyref only when it refers to c, so each keyref
                // is checked once. Iterating over a copy allows that removal.
                for (List<Object> t : r.getKey().getRefer() == c && keyrefs.remove(r) ? tuples(r.getKey(), r.getValue()) : List.<List<Object>>of()) {
                    if (!t.contains(null) && !table.contains(t)) {
                        context.report(c.getStructuredQName() + ": no match for " + t, "cvc-identity-constraint.4.3", n.location());
                    }
                }
            }
        }
    }

    private static List<List<Object>> tuples(IdentityConstraint c, Node n) {
        List<List<Object>> result = new ArrayList<>();
        for (Node s : select(n, c.getSelector())) {
            List<Object> t = new ArrayList<>();
            for (Path f : c.getFields()) {
                List<Node> m = select(s, f);
                // A field yields null unless its path selects exactly one node, so zero or two
                // matches both count as missing. An attribute field reads that attribute's stored
                // key, which is null when the attribute is absent.
                t.add(m.size() != 1 ? null : f.attribute() == null ? m.get(0).key() : m.get(0).attributes().get(f.attribute()));
            }
            result.add(t);
        }
        return result;
    }

    private static List<Node> select(Node n, Path path) {
        List<Node> nodes = List.of(n);
        for (StructuredQName step : path.steps()) {
            // A null step matches any child name. Each step moves exactly one level down through
            // children.
            nodes = nodes.stream().flatMap(x -> x.children().stream()).filter(x -> step == null || step.equals(x.name())).toList();
        }
        return nodes;
    }
}
