/*
 * Validates one element's attributes and content against its declaration and type. It collects
 * text and child names as events arrive and checks them at the end. start reads xsi:type and nil
 * from the validation context, so that context must be set first. attribute checks each attribute,
 * missingAttributes fills in the absent ones, child and characters record the content, and end
 * checks it. Content models are matched by a set search: ends and once compute the child positions
 * each particle can reach. All problems go through context.report.
 */
package com.welromex.ee.validate;

import com.welromex.ee.schema.ElementDecl;
import com.welromex.ee.schema.UserComplexType;
import com.welromex.ee.schema.UserComplexType.AttributeUse;
import com.welromex.ee.schema.UserComplexType.Particle;
import com.welromex.ee.schema.UserSimpleType;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.om.FingerprintedQName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyType;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import net.sf.saxon.type.Untyped;
import net.sf.saxon.type.ValidationFailure;

// One element. Type null is xs:anyType (lax children); Untyped skips the subtree.
public class ContentValidator {
    private ValidationContext context;
    private StructuredQName elementName;
    private Location location;
    final ElementDecl declaration;
    SchemaType type;
    private boolean nilled;
    private final StringBuilder text = new StringBuilder();
    private final List<StructuredQName> children = new ArrayList<>();

    ContentValidator(ElementDecl declaration, SchemaType type) {
        this.declaration = declaration;
        // xs:anyType is stored as null. With a null type, attributes, child declarations and
        // content are all left unchecked.
        this.type = type == AnyType.INSTANCE ? null : type;
    }

    public static ContentValidator makeValidatorForType(ContentValidator parent, SchemaType type,
            PipelineConfiguration pipe, SequenceReceiver out, List<ValidationFailure> failures) {
        return new ContentValidator(null, type);
    }

    public static ContentValidator makeValidator(ElementDecl declaration, StructuredQName name, Location location,
            ValidationContext context, SchemaType type, int mode, PipelineConfiguration pipe, SequenceReceiver out,
            List<ValidationFailure> failures) {
        // With mode 1 a missing declaration is added to failures, but a validator is still
        // returned.
        if (declaration == null && mode == 1) {
            failures.add(new ValidationFailure("No declaration for element " + name));
        }
        // An explicit type wins, and the declaration's type is used otherwise. With neither, the
        // type stays null.
        return new ContentValidator(declaration, type != null || declaration == null ? type : declaration.getType());
    }

    public void setContainingElement(StructuredQName name, Location location) {
        elementName = name;
        this.location = location;
    }

    public void setValidationContext(ValidationContext context) {
        this.context = context;
    }

    boolean skips() {
        return type == Untyped.getInstance();
    }

    private List<AttributeUse> uses() {
        return type instanceof UserComplexType t ? t.getAttributeUses() : List.of();
    }

    private static Stream<ElementDecl> elements(Particle p) {
        return p == null ? Stream.empty() : p.element() != null ? Stream.of(p.element())
                : p.group().particles().stream().flatMap(ContentValidator::elements);
    }

    ElementDecl child(StructuredQName name) {
        // Every child name is recorded, matched or not, because end matches the content model
        // against positions in this list.
        children.add(name);
        // Returns the first declaration with this name anywhere in the particle tree, whatever its
        // position. The result is null for non-user types or unknown names.
        return type instanceof UserComplexType t
                ? elements(t.getParticle()).filter(d -> d.getStructuredQName().equals(name)).findFirst().orElse(null) : null;
    }

    SchemaType start(Configuration config) throws XPathException {
        if (skips()) {
            return type;
        }
        // An xsi:type replaces the type only once the derivation check passes. If the check
        // throws, the error is reported and the earlier type is kept. With a null type no check is
        // made.
        if (context.xsiType != null) {
            try {
                if (type != null) {
                    config.checkTypeDerivationIsOK(context.xsiType, type, declaration == null ? 0 : declaration.getBlock());
                }
                type = context.xsiType == AnyType.INSTANCE ? null : context.xsiType;
            } catch (SchemaException e) {
                context.report(e.getMessage(), "cvc-elt.4.3", location);
            }
        }
        if (context.nil) {
            // A nil request is honoured only for a nillable declared element. Otherwise nilled
            // stays false and the content is validated as usual.
            nilled = declaration != null && declaration.isNillable();
            if (!nilled) {
                context.report(elementName + " is not nillable", "cvc-elt.3.1", location);
            }
        }
        // When no type is known the caller gets Untyped, while this validator keeps null.
        return type == null ? Untyped.getInstance() : type;
    }

    SimpleType attribute(StructuredQName name, CharSequence value, Location loc) throws XPathException {
        // xsi attributes, and every attribute of an element with a null or skipped type, are not
        // checked and come back as untypedAtomic.
        if (type == null || skips() || name.hasURI(XSIAttributeHandler.XSI)) {
            return BuiltInAtomicType.UNTYPED_ATOMIC;
        }
        for (AttributeUse u : uses()) {
            SimpleType st = u.declaration().getSimpleType();
            if (u.declaration().getStructuredQName().equals(name)) {
                check(st, value.toString(), loc);
                // A fixed value is compared through valueKey of both trimmed strings, not as raw
                // text.
                if (u.fixedValue() != null && !UserSimpleType.valueKey(st, value.toString().trim())
                        .equals(UserSimpleType.valueKey(st, u.fixedValue().trim()))) {
                    context.report("Attribute " + name + " must have the fixed value " + u.fixedValue(), "cvc-au", loc);
                }
                return st == null ? BuiltInAtomicType.UNTYPED_ATOMIC : st;
            }
        }
        // Reaching here means no attribute use of the type has this name.
        context.report("Attribute " + name + " is not allowed", "cvc-complex-type.3.2.2", loc);
        return BuiltInAtomicType.UNTYPED_ATOMIC;
    }

    void missingAttributes(Receiver out, boolean expand) throws XPathException {
        for (AttributeUse u : uses()) {
            StructuredQName q = u.declaration().getStructuredQName();
            // A default value takes precedence over a fixed value when both are present.
            String value = u.defaultValue() != null ? u.defaultValue() : u.fixedValue();
            // Presence is judged from the start-tag buffer, so this must run after the whole start
            // tag has been seen.
            if (context.startTagBuffer.getAttribute(q.getURI(), q.getLocalPart()) == null) {
                if (u.required()) {
                    context.report("Attribute " + q + " is required", "cvc-complex-type.4", location);
                } else if (value != null && expand) {
                    // An absent optional attribute with a value is written only when expand is
                    // set. attribute() checks the value and supplies its type annotation.
                    out.attribute(new FingerprintedQName(q.getPrefix(), q.getURI(), q.getLocalPart()), attribute(q, value, location), value, location, 0);
                }
            }
        }
    }

    void characters(CharSequence chars) {
        text.append(chars);
    }

    private void check(SimpleType st, String value, Location loc) throws XPathException {
        ValidationFailure f = st == null ? null : st.validateContent(value, context.startTagBuffer, context.conversionRules);
        if (f != null) {
            context.report(f.getMessage(), "cvc-datatype-valid.1", loc);
        }
    }

    void end() throws XPathException {
        String s = text.toString();
        if (nilled) {
            // A nilled element must have no child elements and no text at all, not even
            // whitespace.
            if (!children.isEmpty() || !s.isEmpty()) {
                context.report("Nilled element " + elementName + " is not empty", "cvc-elt.3.2.1", location);
            }
        } else if (type instanceof SimpleType st) {
            check(st, s, location);
        } else if (type instanceof UserComplexType t) {
            if (t.getVariety() == UserComplexType.SIMPLE) {
                check(t.getSimpleContentType(), s, location);
            } else if (t.getVariety() != UserComplexType.MIXED && !s.isBlank()) {
                context.report("Text is not allowed in " + elementName, "cvc-complex-type.2.3", location);
            }
            // The content matches when the top particle, started at child 0, can end exactly after
            // the last child. For example, with children [a,b] the set must contain 2.
            if (t.getParticle() != null && !ends(t.getParticle(), 0).contains(children.size())) {
                context.report("Content of " + elementName + " does not match its model", "cvc-complex-type.2.4", location);
            }
        }
    }

    // the state machine: the child positions that p can reach from i
    private Set<Integer> ends(Particle p, int i) {
        // Each round applies p once more to every reached position, and positions reached after at
        // least minOccurs rounds count as ends. For example, a with min 1 and max 2 over children
        // [a,a] from 0: round 0 gives {0}, which is not added, round 1 adds {1}, round 2 adds {2},
        // and max stops the loop with {1,2}.
        Set<Integer> result = new HashSet<>(), now = Set.of(i);
        for (int k = 0; ; k++) {
            if (k >= p.minOccurs()) {
                result.addAll(now);
            }
            // Capping the rounds at minOccurs plus the number of children keeps the loop finite
            // when maxOccurs is never reached.
            if (k == p.maxOccurs() || k >= p.minOccurs() + children.size() || now.isEmpty()) {
                return result;
            }
            Set<Integer> next = new HashSet<>();
            for (int j : now) {
                next.addAll(once(p, j));
            }
            now = next;
        }
    }

    private Set<Integer> once(Particle p, int i) {
        if (p.element() != null) {
            return i < children.size() && children.get(i).equals(p.element().getStructuredQName()) ? Set.of(i + 1) : Set.of();
        }
        String compositor = p.group().compositor();
        // An all group consumes the longest run of distinct names that belong to the group. It
        // succeeds only if every member with minOccurs above 0 is among them.
        if (compositor.equals("all")) {
            Set<StructuredQName> seen = new HashSet<>();
            for (int j = i; ; j++) {
                StructuredQName n = j < children.size() ? children.get(j) : null;
                if (n == null || elements(p).noneMatch(d -> d.getStructuredQName().equals(n)) || !seen.add(n)) {
                    return p.group().particles().stream().allMatch(c -> c.minOccurs() == 0
                            || seen.contains(c.element().getStructuredQName())) ? Set.of(j) : Set.of();
                }
            }
        }
        // A sequence threads positions through each member in turn, so (a,b) over [a,b] from 0
        // gives {1} and then {2}. A choice starts every member from i and unions their ends, so
        // (a|b) from 0 gives {1}.
        Set<Integer> now = Set.of(i), choices = new HashSet<>();
        for (Particle c : p.group().particles()) {
            Set<Integer> next = new HashSet<>();
            for (int j : now) {
                next.addAll(ends(c, j));
            }
            choices.addAll(next);
            now = compositor.equals("choice") ? now : next;
        }
        return compositor.equals("choice") ? choices : now;
    }
}
