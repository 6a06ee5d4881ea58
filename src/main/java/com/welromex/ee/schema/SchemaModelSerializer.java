/*
 * Writes the configuration's super schema as a flat XML document through a Receiver, for
 * SchemaModelLoader to read back. serialize first copies the super schema into a throwaway
 * PreparedSchema whose addComponent only numbers each component, so global components take the
 * first positions. It then walks the entries list while it grows: describing one entry calls ref
 * on everything it points at, which appends unseen objects, so the loop reaches every object
 * reachable from a global one. Each entry becomes one empty element whose attributes are added by
 * several write calls between startElement and startContent.
 */
package com.welromex.ee.schema;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.UserComplexType.AttributeUse;
import com.welromex.ee.schema.UserComplexType.ModelGroup;
import com.welromex.ee.schema.UserComplexType.Particle;
import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.om.NoNamespaceName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.SchemaType;

// <scm> holds one element per component (global ones first) or part (a facet by its own name); a reference is the
// entry's position, an EQName or a built-in type's local name; lists are space-separated, false is left out
public class SchemaModelSerializer {
    private final Configuration config;
    private final Receiver out;
    /**
     * Objects in numbering order; a reference to an object is its index here, so the list only
     * grows and never reorders.
     */
    private final List<Object> entries = new ArrayList<>();

    public SchemaModelSerializer(Configuration config, Receiver out) {
        this.config = config;
        this.out = out;
    }

    /**
     * Requires the configuration to be an EnterpriseConfiguration, or the cast throws
     * ClassCastException.
     */
    public void serialize() throws XPathException {
        ((EnterpriseConfiguration) config).getSuperSchema().copyTo(new PreparedSchema(config) {
            public void addComponent(SchemaStructure c) {
                ref(c);
            }
        }, null);
        // Count taken before the loop, because describe appends non-global entries after it.
        int globals = entries.size();
        out.open();
        out.startDocument(0);
        write("scm");
        out.startContent();
        // entries.size() is read on every pass, so objects added by describe during this loop are
        // written too.
        for (int i = 0; i < entries.size(); i++) {
            Object o = entries.get(i);
            describe(o);
            // Adds global and name to the element describe opened; a false global is dropped, so
            // the loader tests only its presence.
            write(null, "global", i < globals, "name", o instanceof SchemaStructure c ? ref(c.getStructuredQName()) : null);
            // startContent closes the attribute list; each entry element ends empty, which keeps
            // entry positions equal to descendant positions when read back.
            out.startContent();
            out.endElement();
        }
        out.endElement();
        out.endDocument();
        out.close();
    }

    /**
     * Returns an EQName string for a name, a local name for a built-in type, and an Integer index
     * for anything else, numbering it on first sight; equality is by equals and each lookup scans
     * the list.
     */
    private Object ref(Object o) {
        if (o instanceof StructuredQName q) {
            return q.getEQName();
        } else if (o instanceof SchemaType t && !(o instanceof UserDefinedType)) {
            return t.getStructuredQName().getLocalPart();
        } else if (o != null && !entries.contains(o)) {
            entries.add(o);
        }
        return o == null ? null : entries.indexOf(o);
    }

    /**
     * Null members become an asterisk to keep positions; for two uses at entries 6 and 7 the
     * result is 6 7.
     */
    private String refs(List<?> list) {
        List<String> r = new ArrayList<>();
        list.forEach(o -> r.add(o == null ? "*" : "" + ref(o)));
        // An empty list gives null so the attribute is left out, which the loader reads back as an
        // empty list.
        return r.isEmpty() ? null : String.join(" ", r);
    }

    /**
     * Opens the element for o and writes its own fields; base, derivation and block are then added
     * to the same element, because write with a null kind starts no new element.
     */
    private void describe(Object o) throws XPathException {
        if (o instanceof UserComplexType t) {
            write("complexType", "particle", ref(t.particle), "simpleContent", ref(t.simpleContentType),
                    "uses", refs(t.attributeUses), "variety", t.variety);
        } else if (o instanceof UserSimpleType t) {
            write("simpleType", "members", refs(t.getMemberTypes()), "facets", refs(t.getFacets()));
        } else if (o instanceof ElementDecl e) {
            write("element", "type", ref(e.type), "constraints", refs(e.constraints), "nillable", e.nillable, "block", e.block);
        } else if (o instanceof AttributeDecl a) {
            write("attribute", "type", ref(a.getSimpleType()), "default", a.defaultValue, "fixed", a.fixedValue);
        } else if (o instanceof IdentityConstraint c) {
            write("constraint", "category", c.getCategory(), "selector", ref(c.selector), "fields", refs(c.fields),
                    "refer", ref(c.refer));
        } else if (o instanceof AttributeGroupDecl g) {
            write("attributeGroup", "uses", refs(g.uses));
        } else if (o instanceof ModelGroupDefinition g) {
            write("modelGroup", "group", ref(g.group));
        } else if (o instanceof Notation n) {
            write("notation", "public", n.publicId, "system", n.systemId);
        } else if (o instanceof Particle p) {
            write("particle", "element", ref(p.element()), "group", ref(p.group()), "min", p.minOccurs(), "max", p.maxOccurs());
        } else if (o instanceof ModelGroup g) {
            write("group", "compositor", g.compositor(), "particles", refs(g.particles()));
        } else if (o instanceof AttributeUse u) {
            write("use", "declaration", ref(u.declaration()), "required", u.required(), "default", u.defaultValue(),
                    "fixed", u.fixedValue());
        } else if (o instanceof UserSimpleType.Facet f) {
            write(f.name(), "value", f.value());
        } else if (o instanceof IdentityConstraint.Path p) {
            write("path", "steps", refs(p.steps()), "attribute", ref(p.attribute()));
        }
        if (o instanceof UserDefinedType t) {
            write(null, "base", ref(t.getBaseType()), "derivation", t.getDerivationMethod(), "block", t.getBlock());
        }
    }

    // starts an element of the kind given, then adds the attributes; null and false are left out
    private void write(String kind, Object... pairs) throws XPathException {
        if (kind != null) {
            out.startElement(new NoNamespaceName(kind), null, null, 0);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            // A Boolean true is written as the text true and an Integer as its decimal form, which
            // num parses back; an Integer 0 is kept because only Boolean false equals false.
            if (pairs[i + 1] != null && !pairs[i + 1].equals(false)) {
                out.attribute(new NoNamespaceName((String) pairs[i]), null, pairs[i + 1].toString(), null, 0);
            }
        }
    }
}
