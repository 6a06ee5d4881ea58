/*
 * Rebuilds a PreparedSchema from the DOM document that SchemaReader returns for the serialized
 * model. load numbers the root's descendant elements in document order, so each element's position
 * is the number other entries use to point at it, and it hands every entry marked global to the
 * schema. References are resolved lazily by get, which returns memoized objects from a map and
 * calls make on first use. make builds a shell object, records it, then fills its fields by
 * resolving further references, which recurses through the same map. entries is set by load and
 * read by get, so get only works during or after load.
 */
package com.welromex.ee.schema;

import com.welromex.ee.schema.UserComplexType.AttributeUse;
import com.welromex.ee.schema.UserComplexType.ModelGroup;
import com.welromex.ee.schema.UserComplexType.Particle;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import net.sf.saxon.Configuration;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

// Reads what SchemaModelSerializer writes
public class SchemaModelLoader {
    /**
     * Objects already made, keyed by the entry number as a decimal string, the same form
     * references take in the document.
     */
    private final Map<String, Object> built = new HashMap<>();
    private final PreparedSchema schema;
    /**
     * Every element below the root in document order; since entry elements have no children,
     * position i here is entry number i as written.
     */
    private NodeList entries;

    public SchemaModelLoader(Configuration config) {
        schema = new PreparedSchema(config);
    }

    public PreparedSchema load(Source source) throws SchemaException {
        // getElementsByTagName on the root element returns only its descendants, so index 0 is the
        // first entry rather than scm itself.
        entries = ((Element) ((DOMSource) SchemaReader.read(source, null, null, null).getDocument()).getNode())
                .getElementsByTagName("*");
        for (int i = 0; i < entries.getLength(); i++) {
            // Only the presence of global counts; other entries are built later, when something
            // refers to them.
            if (((Element) entries.item(i)).hasAttribute("global")) {
                schema.addComponent(get("" + i));
            }
        }
        return schema;
    }

    // an entry's number, an EQName or a built-in type
    @SuppressWarnings("unchecked")
    private <T> T get(String ref) {
        // Position of the closing brace, used only in the EQName branch: for Q{}t it is 2, giving
        // an empty namespace and local name t.
        int i = ref.indexOf('}');
        Object o = built.get(ref);
        // Digits mean an entry number, and any other text that is not an EQName is a built-in
        // type's local name such as string; a number already in built returns the same object, so
        // shared references stay shared.
        return (T) (ref.startsWith("Q{") ? new StructuredQName("", ref.substring(2, i), ref.substring(i + 1))
                : !ref.matches("\\d+") ? BuiltInType.getSchemaTypeByLocalName(ref)
                : o != null ? o : make(ref, (Element) entries.item(Integer.parseInt(ref))));
    }

    private <T> T get(Element x, String attribute) {
        return x.hasAttribute(attribute) ? get(x.getAttribute(attribute)) : null;
    }

    /**
     * Splits a space-separated reference list; an absent or empty attribute reads as the empty
     * string and yields an empty list, matching the serializer leaving empty lists out.
     */
    private <T> List<T> all(Element x, String attribute) {
        List<T> list = new ArrayList<>();
        for (String s : x.getAttribute(attribute).split(" ")) {
            if (!s.isEmpty()) {
                // An asterisk stands for a null list member, so the list keeps its length and
                // positions.
                list.add(s.equals("*") ? null : get(s));
            }
        }
        return list;
    }

    /**
     * The attribute must be present: an absent one reads as the empty string, which parseInt
     * rejects with NumberFormatException.
     */
    private static int num(Element x, String attribute) {
        return Integer.parseInt(x.getAttribute(attribute));
    }

    /**
     * Unlike getAttribute, keeps an absent attribute apart from an empty value, so defaults and
     * fixed values come back as null.
     */
    private static String text(Element x, String attribute) {
        return x.hasAttribute(attribute) ? x.getAttribute(attribute) : null;
    }

    // components are registered before their references are read, so cycles through them close
    private Object make(String id, Element x) {
        String kind = x.getNodeName();
        StructuredQName name = get(x, "name");
        // Unnamed parts such as particles, groups and uses get fingerprint -1 instead of a call to
        // schema.fingerprint.
        int fp = name == null ? -1 : schema.fingerprint(name);
        Object o = switch (kind) {
            case "element" -> new ElementDecl(name, fp, null);
            case "attribute" -> new AttributeDecl(name, fp, get(x, "type"));
            case "complexType" -> new UserComplexType(name, fp, num(x, "block"));
            case "simpleType" -> new UserSimpleType(name, fp, num(x, "block"));
            case "constraint" -> new IdentityConstraint(name, fp, x.getAttribute("category"));
            case "attributeGroup" -> new AttributeGroupDecl(name, fp);
            case "modelGroup" -> new ModelGroupDefinition(name, fp);
            case "notation" -> new Notation(name, fp);
            // Constructor arguments resolve before built.put runs, so a cycle may only pass
            // through references read after registration.
            case "particle" -> new Particle(num(x, "min"), num(x, "max"), get(x, "element"), get(x, "group"));
            case "group" -> new ModelGroup(x.getAttribute("compositor"), all(x, "particles"));
            case "use" -> new AttributeUse(get(x, "declaration"), x.hasAttribute("required"), text(x, "default"), text(x, "fixed"));
            case "path" -> new IdentityConstraint.Path(all(x, "steps"), get(x, "attribute"));
            // Any other element name is a facet named by the element itself, so an element named
            // length with a value attribute becomes a Facet of kind length.
            default -> new UserSimpleType.Facet(kind, x.getAttribute("value"));
        };
        built.put(id, o);
        // Base and derivation are read for simple and complex types alike, before the
        // type-specific fields.
        if (o instanceof UserDefinedType t) {
            t.setBaseType(get(x, "base"), num(x, "derivation"));
        }
        if (o instanceof UserComplexType t) {
            t.particle = get(x, "particle");
            t.simpleContentType = get(x, "simpleContent");
            // addAll appends to lists the object already holds, so each entry must be filled once,
            // which the memo in get ensures.
            t.attributeUses.addAll(all(x, "uses"));
            t.variety = num(x, "variety");
        } else if (o instanceof UserSimpleType t) {
            t.getMemberTypes().addAll(all(x, "members"));
            t.getFacets().addAll(all(x, "facets"));
        } else if (o instanceof ElementDecl e) {
            e.type = get(x, "type");
            e.constraints.addAll(all(x, "constraints"));
            // Flags are stored by presence alone, since the serializer writes true and omits
            // false.
            e.nillable = x.hasAttribute("nillable");
            e.block = num(x, "block");
        } else if (o instanceof AttributeDecl a) {
            a.defaultValue = text(x, "default");
            a.fixedValue = text(x, "fixed");
        } else if (o instanceof IdentityConstraint c) {
            c.selector = get(x, "selector");
            c.fields.addAll(all(x, "fields"));
            c.refer = get(x, "refer");
        } else if (o instanceof AttributeGroupDecl g) {
            g.uses.addAll(all(x, "uses"));
        } else if (o instanceof ModelGroupDefinition g) {
            g.group = get(x, "group");
        } else if (o instanceof Notation n) {
            n.publicId = text(x, "public");
            n.systemId = text(x, "system");
        }
        return o;
    }
}
