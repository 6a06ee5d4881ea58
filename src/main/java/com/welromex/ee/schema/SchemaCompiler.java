/*
 * Turns schema documents into a PreparedSchema and registers it with the enterprise configuration.
 * A compilation first walks the document and everything it includes or imports, recording each
 * top-level declaration by kind and name. It then builds each recorded declaration through build,
 * which memoizes by DOM element so that references and recursion resolve to one object, and
 * finally links keyrefs to their keys. References that match no local declaration are looked up in
 * the configuration's super schema. Errors surface as SchemaException and go once to an error
 * listener.
 */
package com.welromex.ee.schema;

import static com.welromex.ee.schema.UserDefinedType.EXTENSION;
import static com.welromex.ee.schema.UserDefinedType.LIST;
import static com.welromex.ee.schema.UserDefinedType.RESTRICTION;
import static com.welromex.ee.schema.UserDefinedType.UNION;

import com.welromex.config.EnterpriseConfiguration;
import com.welromex.ee.schema.UserComplexType.AttributeUse;
import com.welromex.ee.schema.UserComplexType.ModelGroup;
import com.welromex.ee.schema.UserComplexType.Particle;
import com.welromex.ee.schema.sdoc.SchemaDocument;
import com.welromex.ee.schema.sdoc.SchemaReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.ErrorListener;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import net.sf.saxon.Configuration;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.event.SequenceReceiver;
import net.sf.saxon.expr.parser.Location;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.om.NamespaceBinding;
import net.sf.saxon.om.NamespaceResolver;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SchemaException;
import net.sf.saxon.type.SchemaType;
import net.sf.saxon.type.SimpleType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

// Compiles schema documents (DOM) into components; global declarations are keyed by kind: element, type, group...
public class SchemaCompiler {
    private final Configuration config;
    private int languageVersion = 10;
    private ErrorListener errorListener;
    /**
     * The last exception passed to a listener, compared by identity, so one exception passed up
     * through several layers is reported only once.
     */
    private SchemaException reported;
    // state of one compilation
    private PreparedSchema schema;
    /**
     * The top-level DOM elements of the current compilation, grouped by kind and then by qualified
     * name, in document order.
     */
    private final Map<String, Map<StructuredQName, Element>> decls = new LinkedHashMap<>();
    /**
     * Memo of the component built from each DOM element. Several builders add their entry before
     * resolving content, so a reference back during that time gets the unfinished object instead
     * of recursing without end.
     */
    private final Map<Element, Object> built = new HashMap<>();
    /**
     * Keyref constraints waiting for the key they name, resolved once every declaration is built.
     */
    private final Map<IdentityConstraint, StructuredQName> refers = new LinkedHashMap<>();
    private final Set<String> namespaces = new LinkedHashSet<>();
    /**
     * Normalized system IDs of documents already collected, so an include or import cycle is read
     * only once.
     */
    private final Set<URI> documents = new HashSet<>();

    public SchemaCompiler(Configuration config) {
        this.config = config;
    }

    public void setLanguageVersion(int version) {
        languageVersion = version;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    private EnterpriseConfiguration ec() {
        // Assumes the configuration is an EnterpriseConfiguration; any other one fails with
        // ClassCastException on first use.
        return (EnterpriseConfiguration) config;
    }

    public String readSchema(PipelineConfiguration pipe, String baseURI, String schemaLocation, String expected)
            throws SchemaException {
        String ns = null;
        // The resolver may return several sources for one location; each is loaded, and the
        // namespace of the last one is returned, or null when there were none or the last was
        // skipped by load.
        for (Source s : resolve(expected, baseURI, schemaLocation)) {
            ns = load(SchemaReader.read(s, this, pipe, expected));
        }
        return ns;
    }

    public void readMultipleSchemas(PipelineConfiguration pipe, String baseURI, Collection<String> schemaLocations,
                                    String expected) throws SchemaException {
        // A null collection reads nothing.
        if (schemaLocations != null) {
            for (String location : schemaLocations) {
                readSchema(pipe, baseURI, location, expected);
            }
        }
    }

    public String readInlineSchema(NodeInfo root, String expected, ErrorListener listener) throws SchemaException {
        // A listener given here replaces the stored one for this and later compilations; null
        // keeps the current one.
        errorListener = listener != null ? listener : errorListener;
        try {
            Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
            // Copies the tree into the empty DOM: each start event appends an element and moves
            // into it, each end event climbs back to the parent, and namespace bindings become
            // xmlns attributes, so prefixes in attribute values resolve later through DOM lookups.
            root.copy(new SequenceReceiver(null) {
                private Node current = doc;

                public void startElement(NodeName name, SchemaType type, Location loc, int props) {
                    current = current.appendChild(doc.createElementNS(name.getURI(), name.getDisplayName()));
                }

                public void namespace(NamespaceBinding ns, int props) {
                    ((Element) current).setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                            ns.getPrefix().isEmpty() ? "xmlns" : "xmlns:" + ns.getPrefix(), ns.uri());
                }

                public void attribute(NodeName name, SimpleType type, CharSequence value, Location loc, int props) {
                    ((Element) current).setAttributeNS(name.getURI(), name.getDisplayName(), value.toString());
                }

                public void endElement() {
                    current = current.getParentNode();
                }
            }, 0, null);
            // Compiled and registered through load, like a document read from a location, but with
            // no pipeline.
            return load(SchemaReader.read(new DOMSource(doc), this, null, expected));
        } catch (ParserConfigurationException | XPathException e) {
            throw new SchemaException(e);
        }
    }

    // a document whose namespace is already loaded or sealed is not read again
    private String load(SchemaDocument doc) throws SchemaException {
        String ns = doc.getTargetNamespace();
        if (ec().getNamespaceStatus(ns) >= 3) {
            return null;
        }
        validate(doc);
        return ns;
    }

    public PreparedSchema validate(SchemaDocument document) throws SchemaException {
        try {
            // A failure is reported before it propagates; report returns the exception so it can
            // be thrown here, unless the listener itself throws.
            PreparedSchema s = compile(document);
            ec().addSchema(s);
            return s;
        } catch (SchemaException e) {
            throw report(e);
        }
    }

    // a schema error goes, once, to the error listener (else the configuration's), then is thrown
    public SchemaException report(SchemaException e) throws SchemaException {
        try {
            if (e != reported) {
                // An exception that already went to a listener, such as one raised by a nested
                // call and caught again further out, is not sent a second time.
                reported = e;
                (errorListener != null ? errorListener : config.getErrorListener()).error(e);
            }
        } catch (TransformerException x) {
            // A listener that throws has its TransformerException wrapped in a SchemaException,
            // which replaces the one being reported.
            throw new SchemaException(x);
        }
        return e;
    }

    // compiled and checked with its includes and imports, not registered
    public PreparedSchema compile(SchemaDocument document) throws SchemaException {
        // All per-compilation state is cleared first, so a compiler runs one compilation at a time
        // and nothing from an earlier run carries over.
        decls.clear();
        built.clear();
        refers.clear();
        documents.clear();
        namespaces.clear();
        collect(document);
        // One target namespace across all collected documents gets a SingleNamespaceSchema; a mix
        // of namespaces gets a plain PreparedSchema.
        schema = namespaces.size() == 1 ? new SingleNamespaceSchema(config, document.getTargetNamespace())
                : new PreparedSchema(config);
        schema.getTargetNamespaces().addAll(namespaces);
        // Builds every top-level declaration in kind order, then document order; anonymous
        // components are reached only through the declarations that use them.
        for (Map<StructuredQName, Element> kind : decls.values()) {
            for (Element e : kind.values()) {
                schema.addComponent((SchemaStructure) build(e));
            }
        }
        // Runs after all building, so a keyref can name a key declared later or in another
        // document; the local schema is searched first, then the super schema.
        for (Map.Entry<IdentityConstraint, StructuredQName> r : refers.entrySet()) {
            IdentityConstraint key = schema.getIdentityConstraint(r.getValue());
            r.getKey().refer = key != null ? key : ec().getSuperSchema().getIdentityConstraint(r.getValue());
            if (r.getKey().refer == null) {
                throw new SchemaException("Unknown key " + r.getValue().getEQName());
            }
        }
        return schema;
    }

    private void collect(SchemaDocument doc) throws SchemaException {
        Source source = doc.getDocument();
        String tns = doc.getTargetNamespace();
        namespaces.add(tns);
        // The document is recorded before its children are read, so one that includes itself,
        // directly or through others, is not collected again.
        documents.add(uri(source.getSystemId()));
        for (Element e : children((Element) ((DOMSource) source).getNode())) {
            String kind = e.getLocalName();
            if (kind.equals("include") || kind.equals("import")) {
                // An include keeps the including document's target namespace, while an import
                // names its own; an absent namespace attribute gives the empty string.
                String ns = kind.equals("include") ? tns : e.getAttribute("namespace");
                // An include or import without a schemaLocation adds nothing to this compilation.
                if (e.hasAttribute("schemaLocation")) {
                    for (Source s : resolve(ns, source.getSystemId(), e.getAttribute("schemaLocation"))) {
                        // A source without a system ID cannot be checked against the seen set, so
                        // it is always read.
                        if (s.getSystemId() == null || !documents.contains(uri(s.getSystemId()))) {
                            collect(SchemaReader.read(s, this, null, ns));
                        }
                    }
                }
            } else {
                StructuredQName name = new StructuredQName("", tns, e.getAttribute("name"));
                // complexType and simpleType share the key "type", so one name cannot serve both.
                // Any other top-level element kind is recorded too, and is rejected later by
                // build.
                if (decls.computeIfAbsent(kind.endsWith("Type") ? "type" : kind, k -> new LinkedHashMap<>()).put(name, e) != null) {
                    throw new SchemaException("Duplicate " + kind + " " + name.getEQName());
                }
            }
        }
    }

    // file:///d/a.xsd and file:/d/a.xsd are one document
    private static URI uri(String systemId) {
        return systemId == null ? null : URI.create(systemId).normalize();
    }

    private Source[] resolve(String ns, String baseURI, String location) throws SchemaException {
        try {
            // The location is passed as a one-element array, and resolver failures become
            // SchemaException.
            return ec().getSchemaURIResolver().resolve(ns, baseURI, new String[]{location});
        } catch (XPathException e) {
            throw new SchemaException(e);
        }
    }

    private Object build(Element e) throws SchemaException {
        Object c = built.get(e);
        if (c == null) {
            // A declaration whose parent is xs:schema is global, which also makes its name
            // qualified.
            boolean global = "schema".equals(e.getParentNode().getLocalName());
            c = switch (e.getLocalName()) {
                case "element" -> element(e, global);
                case "attribute" -> attribute(e, global);
                case "complexType" -> complexType(e);
                case "simpleType" -> simpleType(e);
                case "group" -> group(e);
                case "attributeGroup" -> attributeGroup(e);
                case "notation" -> notation(e);
                default -> throw new SchemaException("Unsupported schema element xs:" + e.getLocalName());
            };
            built.put(e, c);
        }
        return c;
    }

    private Object global(String kind, Element e, String attr) throws SchemaException {
        // The attribute is read as a QName, so an unprefixed name takes the default namespace in
        // scope.
        return global(kind, qname(e, e.getAttribute(attr).trim(), true));
    }

    private Object global(String kind, StructuredQName q) throws SchemaException {
        // A declaration from the current compilation wins and is built on demand, so forward
        // references work in any order. Otherwise the kind selects the super schema's lookup, and
        // any kind not listed is treated as an attribute group.
        Element d = decls.getOrDefault(kind, Map.of()).get(q);
        PreparedSchema s = ec().getSuperSchema();
        Object c = d != null ? build(d) : switch (kind) {
            case "element" -> s.getElementDecl(q);
            case "attribute" -> s.getAttributeDecl(q);
            case "type" -> s.getType(q);
            case "group" -> s.getGroup(q);
            default -> s.getAttributeGroup(q);
        };
        // A name found neither locally nor in the super schema is an error naming the kind and the
        // expanded name.
        if (c == null) {
            throw new SchemaException("Unknown " + kind + " " + q.getEQName());
        }
        return c;
    }

    // a type reference; null stands for xs:anyType and xs:anySimpleType
    private SchemaType type(Element e, String lexical) throws SchemaException {
        StructuredQName q = qname(e, lexical.trim(), true);
        if (q.hasURI(NamespaceConstant.SCHEMA)) {
            SchemaType t = BuiltInType.getSchemaTypeByLocalName(q.getLocalPart());
            if (t != null) {
                // Built-in types in the XSD namespace resolve directly, except xs:anyType and
                // xs:anySimpleType, which become null; an XSD-namespace name with no built-in type
                // falls through to the user types.
                return q.getLocalPart().matches("anyType|anySimpleType") ? null : t;
            }
        }
        return (SchemaType) global("type", q);
    }

    // the type named by the attribute, else the anonymous one given
    private SchemaType type(Element e, String attr, Element inline) throws SchemaException {
        return e.hasAttribute(attr) ? type(e, e.getAttribute(attr)) : inline == null ? null : (SchemaType) build(inline);
    }

    private static SimpleType simple(SchemaType t) throws SchemaException {
        // null passes through, standing for xs:anySimpleType; a complex type is an error.
        if (t != null && !(t instanceof SimpleType)) {
            throw new SchemaException(t + " is not a simple type");
        }
        return (SimpleType) t;
    }

    private int fingerprint(StructuredQName name) {
        // Anonymous components get -1.
        return name == null ? -1 : schema.fingerprint(name);
    }

    // null for an anonymous component
    private static StructuredQName name(Element e, boolean qualified) {
        // The target namespace is read from the root of the element's own DOM document, so an
        // included or imported document supplies its own; an absent targetNamespace gives the
        // empty string.
        String tns = e.getOwnerDocument().getDocumentElement().getAttribute("targetNamespace");
        return e.hasAttribute("name") ? new StructuredQName("", qualified ? tns : "", e.getAttribute("name")) : null;
    }

    private static boolean qualified(Element e, boolean global, String formDefault) {
        String form = e.hasAttribute("form") ? e.getAttribute("form")
                : e.getOwnerDocument().getDocumentElement().getAttribute(formDefault);
        // Globals are always qualified. A local uses its form attribute, else the schema's
        // elementFormDefault or attributeFormDefault, and a missing value counts as unqualified.
        return global || form.equals("qualified");
    }

    private ElementDecl element(Element e, boolean global) throws SchemaException {
        if (e.hasAttribute("ref")) {
            // A reference returns the global declaration itself, so every ref to one name shares
            // one ElementDecl, and local occurrence bounds live on the particle.
            return (ElementDecl) global("element", e, "ref");
        }
        StructuredQName name = name(e, qualified(e, global, "elementFormDefault"));
        ElementDecl d = new ElementDecl(name, fingerprint(name), null);
        // Registered before its type is resolved, so a content model that contains this same
        // element again resolves to this object.
        built.put(e, d);
        // The type attribute wins over an inline complexType or simpleType child; with neither,
        // the type stays null, meaning xs:anyType.
        d.type = type(e, "type", child(e, "complexType", "simpleType"));
        d.nillable = e.getAttribute("nillable").equals("true");
        d.block = mask(e);
        for (Element c : children(e)) {
            if (c.getLocalName().matches("unique|key|keyref")) {
                // Each unique, key and keyref child becomes a constraint of this declaration, and
                // constraint also registers it in the schema.
                d.constraints.add(constraint(c));
            }
        }
        return d;
    }

    private AttributeDecl attribute(Element e, boolean global) throws SchemaException {
        StructuredQName name = name(e, qualified(e, global, "attributeFormDefault"));
        // A type named by an attribute declaration must be simple, or simple throws.
        AttributeDecl d = new AttributeDecl(name, fingerprint(name), simple(type(e, "type", child(e, "simpleType"))));
        // Default and fixed values are checked against the declared type; with no type
        // (xs:anySimpleType), any string is kept.
        d.defaultValue = value(e, "default", d.getSimpleType());
        d.fixedValue = value(e, "fixed", d.getSimpleType());
        return d;
    }

    // the attribute's value, which must be valid for the type; null when absent
    private static String value(Element e, String attr, SimpleType type) throws SchemaException {
        String v = e.hasAttribute(attr) ? e.getAttribute(attr) : null;
        // Validation uses the element's in-scope namespaces, so QName-typed values resolve their
        // prefixes there.
        if (v != null && type != null && type.validateContent(v, resolver(e), null) != null) {
            throw new SchemaException("The " + e.getLocalName() + " " + attr + " \"" + v + "\" is not valid for " + type);
        }
        return v;
    }

    private void attributes(Element body, List<AttributeUse> uses) throws SchemaException {
        for (Element a : children(body)) {
            if (a.getLocalName().equals("attributeGroup")) {
                // A group's uses are added through use, so a later use of the same name replaces
                // an earlier one.
                for (AttributeUse u : ((AttributeGroupDecl) global("attributeGroup", a, "ref")).uses) {
                    use(uses, u);
                }
            } else if (a.getLocalName().equals("attribute")) {
                AttributeDecl d = (AttributeDecl) (a.hasAttribute("ref") ? global("attribute", a, "ref") : build(a));
                // Values on the attribute use override those on the declaration, and each is
                // checked against the declaration's type. For example, a declaration with
                // default="a" used with fixed="b" ends with default a and fixed b.
                String dflt = value(a, "default", d.getSimpleType()), fixed = value(a, "fixed", d.getSimpleType());
                // Only use="required" makes the use required; any other value, or none, gives
                // false.
                use(uses, new AttributeUse(d, a.getAttribute("use").equals("required"),
                        dflt != null ? dflt : d.defaultValue, fixed != null ? fixed : d.fixedValue));
            }
        }
    }

    // a use of the same attribute replaces an inherited one
    private static void use(List<AttributeUse> uses, AttributeUse u) {
        // Names are compared as StructuredQName values, and the replacement goes to the end, so a
        // redeclared attribute moves after those it was inherited with.
        uses.removeIf(x -> x.declaration().getStructuredQName().equals(u.declaration().getStructuredQName()));
        uses.add(u);
    }

    private AttributeGroupDecl attributeGroup(Element e) throws SchemaException {
        StructuredQName name = name(e, true);
        AttributeGroupDecl g = new AttributeGroupDecl(name, fingerprint(name));
        // Registered before its content, so a reference back to this group during the build
        // receives this object.
        built.put(e, g);
        attributes(e, g.uses);
        return g;
    }

    private ModelGroupDefinition group(Element e) throws SchemaException {
        StructuredQName name = name(e, true);
        ModelGroupDefinition g = new ModelGroupDefinition(name, fingerprint(name));
        // Registered while its group is still null, so a reference back to it during particle sees
        // null and is reported as circular; only the first child that is not an annotation is
        // read.
        built.put(e, g);
        g.group = particle(children(e).get(0)).group();
        return g;
    }

    private Particle particle(Element p) throws SchemaException {
        String max = p.getAttribute("maxOccurs").trim();
        int minOccurs = p.hasAttribute("minOccurs") ? Integer.parseInt(p.getAttribute("minOccurs").trim()) : 1;
        // minOccurs and maxOccurs default to 1, and unbounded becomes -1, so minOccurs="0"
        // maxOccurs="unbounded" gives (0, -1); a non-numeric value fails in Integer.parseInt.
        int maxOccurs = max.isEmpty() ? 1 : max.equals("unbounded") ? -1 : Integer.parseInt(max);
        switch (p.getLocalName()) {
            case "element":
                // A local element particle is built as non-global, so its form or
                // elementFormDefault decides its namespace; a ref is handled inside element.
                return new Particle(minOccurs, maxOccurs, element(p, false), null);
            case "group":
                ModelGroupDefinition g = (ModelGroupDefinition) global("group", p, "ref");
                if (g.group == null) {
                    throw new SchemaException("Circular model group " + g);
                }
                // A group reference shares the definition's ModelGroup object instead of copying
                // it.
                return new Particle(minOccurs, maxOccurs, null, g.group);
            case "sequence":
            case "choice":
            case "all":
                List<Particle> particles = new ArrayList<>();
                for (Element c : children(p)) {
                    particles.add(particle(c));
                }
                // sequence, choice and all keep their child particles in document order, and each
                // child carries its own occurrence bounds.
                return new Particle(minOccurs, maxOccurs, null, new ModelGroup(p.getLocalName(), particles));
            default:
                throw new SchemaException("Unsupported particle xs:" + p.getLocalName());
        }
    }

    private static void derive(UserDefinedType t, SchemaType base, int method) throws SchemaException {
        // The base is set before the chain is walked, so reaching t again proves a cycle. For
        // example, with A restricting B and B restricting A, building A builds B first; B's base A
        // has no base yet, so B passes. A then gets base B, the walk meets B and then A, which is
        // t, and throws.
        t.setBaseType(base, method);
        for (SchemaType b = base; b instanceof UserDefinedType u; b = u.getBaseType()) {
            if (u == t) {
                throw new SchemaException("Circular derivation of " + t);
            }
        }
    }

    private UserComplexType complexType(Element e) throws SchemaException {
        StructuredQName name = name(e, true);
        UserComplexType t = new UserComplexType(name, fingerprint(name), mask(e));
        built.put(e, t);
        // mixed may come from the complexType or its content child, and later also from an
        // extended mixed base.
        boolean mixed = e.getAttribute("mixed").equals("true");
        // Without a content child, the complexType element itself holds the particle and
        // attributes, with a null base and restriction as the method.
        Element body = e, content = child(e, "simpleContent", "complexContent");
        SchemaType base = null;
        int method = RESTRICTION;
        if (content != null) {
            mixed |= content.getAttribute("mixed").equals("true");
            // The first non-annotation child of the content element is its restriction or
            // extension.
            body = children(content).get(0);
            method = body.getLocalName().equals("extension") ? EXTENSION : RESTRICTION;
            base = type(body, body.getAttribute("base"));
        }
        derive(t, base, method);
        UserComplexType b = base instanceof UserComplexType u ? u : null;
        if (b != null) {
            // Inherited attribute uses go in first, so attributes declared on this type replace
            // them through use.
            t.attributeUses.addAll(b.attributeUses);
        }
        if (content != null && content.getLocalName().equals("simpleContent")) {
            // The simple content type is the base itself when that is simple, else the complex
            // base's own simple content type.
            SimpleType st = base instanceof SimpleType s ? s : b != null ? b.simpleContentType : null;
            // Restricting simple content needs a complex base, while extension may start from a
            // simple type.
            if (st == null || method == RESTRICTION && b == null) {
                throw new SchemaException("Bad derivation of " + t + ": simple content needs a simple content base");
            }
            if (method == RESTRICTION) {
                // A restriction gets an anonymous simple type over st that carries the restriction
                // element's facets.
                UserSimpleType r = new UserSimpleType(null, -1, 0);
                r.setBaseType(st, RESTRICTION);
                facets(r, body);
                st = r;
            }
            t.variety = UserComplexType.SIMPLE;
            t.simpleContentType = st;
        } else {
            // Complex content needs a complex base; a null base stands for xs:anyType and passes.
            if (base != null && b == null) {
                throw new SchemaException("Bad derivation of " + t + ": complex content needs a complex base type");
            }
            Element group = child(body, "group", "sequence", "choice", "all");
            Particle p = group == null ? null : particle(group);
            if (method == EXTENSION && b != null && b.particle != null) {
                // An extension's content model is the base's particle followed by its own, wrapped
                // in a sequence occurring exactly once; with no particle of its own, the base's is
                // reused as is. A restriction gets only its own particle.
                p = p == null ? b.particle : new Particle(1, 1, null, new ModelGroup("sequence", List.of(b.particle, p)));
            }
            mixed |= method == EXTENSION && b != null && b.variety == UserComplexType.MIXED;
            t.particle = p;
            // For example, a non-mixed type with no particle is EMPTY and one with a sequence is
            // ELEMENT_ONLY; mixed takes precedence over both.
            t.variety = mixed ? UserComplexType.MIXED : p == null ? UserComplexType.EMPTY : UserComplexType.ELEMENT_ONLY;
        }
        // body is the extension or restriction element when there is a content child, and the
        // complexType otherwise.
        attributes(body, t.attributeUses);
        return t;
    }

    private UserSimpleType simpleType(Element e) throws SchemaException {
        StructuredQName name = name(e, true);
        UserSimpleType t = new UserSimpleType(name, fingerprint(name), 0);
        built.put(e, t);
        // The first non-annotation child is restriction, list or union; its inline simpleType
        // child, if any, is the anonymous base or item type.
        Element body = children(e).get(0), inline = child(body, "simpleType");
        if (body.getLocalName().equals("restriction")) {
            // The base may be named or inline; with neither it is null, standing for
            // xs:anySimpleType. derive runs before facets because facets validates against the
            // base.
            derive(t, simple(type(body, "base", inline)), RESTRICTION);
            facets(t, body);
        } else if (body.getLocalName().equals("list")) {
            // List and union types get no base type here; their item or member types go into
            // getMemberTypes.
            t.setBaseType(null, LIST);
            t.getMemberTypes().add(simple(type(body, "itemType", inline)));
        } else {
            t.setBaseType(null, UNION);
            // memberTypes is whitespace-separated, and an absent attribute splits into one empty
            // token that is skipped; named members come before inline simpleType children.
            for (String m : body.getAttribute("memberTypes").trim().split("\\s+")) {
                if (!m.isEmpty()) {
                    t.getMemberTypes().add(simple(type(body, m)));
                }
            }
            for (Element c : children(body)) {
                t.getMemberTypes().add((SimpleType) build(c));
            }
        }
        return t;
    }

    // facet values must be valid for the base type
    private static void facets(UserSimpleType t, Element body) throws SchemaException {
        for (Element f : children(body)) {
            String n = f.getLocalName(), v = f.getAttribute("value");
            // length, minLength and maxLength must be digit strings after trimming, so " 5 "
            // passes while "-1" and "5.0" fail.
            if (n.matches("length|minLength|maxLength") && !v.trim().matches("\\d+")) {
                throw new SchemaException("Invalid " + n + " \"" + v + "\"");
            } else if (n.equals("pattern")) {
                try {
                    // The pattern is converted by UserSimpleType.regex and only its syntax is
                    // checked here.
                    Pattern.compile(UserSimpleType.regex(v));
                } catch (PatternSyntaxException x) {
                    throw new SchemaException("Invalid pattern \"" + v + "\"");
                }
            } else if (n.matches("enumeration|m(in|ax)(In|Ex)clusive")) {
                // m(in|ax)(In|Ex)clusive covers the four bound facets; their values, like
                // enumerations, must be valid for t's base, which both callers set before calling
                // facets.
                value(f, "value", (SimpleType) t.getBaseType());
            }
            // Every other child is stored as a facet with its value trimmed; simpleType, attribute
            // and attributeGroup children can appear in a restriction but are not facets.
            if (!n.matches("simpleType|attribute|attributeGroup")) {
                t.getFacets().add(new UserSimpleType.Facet(n, v.trim()));
            }
        }
    }

    private Notation notation(Element e) {
        StructuredQName name = name(e, true);
        Notation n = new Notation(name, fingerprint(name));
        // Absent public or system attributes are stored as empty strings.
        n.publicId = e.getAttribute("public");
        n.systemId = e.getAttribute("system");
        return n;
    }

    private IdentityConstraint constraint(Element e) throws SchemaException {
        StructuredQName name = name(e, true);
        // The category is the element's local name: unique, key or keyref.
        IdentityConstraint c = new IdentityConstraint(name, fingerprint(name), e.getLocalName());
        for (Element x : children(e)) {
            // Every child's xpath is parsed the same way; the selector child sets selector, and
            // each other child adds a field in document order.
            IdentityConstraint.Path p = path(x, x.getAttribute("xpath"));
            if (x.getLocalName().equals("selector")) {
                c.selector = p;
            } else {
                c.fields.add(p);
            }
        }
        if (e.hasAttribute("refer")) {
            // The refer QName is resolved now, against the element's namespaces, and is linked to
            // its key in compile after all building.
            refers.put(c, qname(e, e.getAttribute("refer").trim(), true));
        }
        // Registered at once, because constraints sit inside element declarations and are never
        // among the top-level declarations that compile adds.
        schema.addComponent(c);
        return c;
    }

    // the subset's paths: child steps (. and * allowed), then optionally @attribute; no default namespace
    private static IdentityConstraint.Path path(Element e, String xpath) throws SchemaException {
        List<StructuredQName> steps = new ArrayList<>();
        StructuredQName attribute = null;
        // Steps are split at slashes, ignoring surrounding spaces, and "." and empty steps are
        // dropped. For example, "./item/@id" gives steps [item] and attribute id, and "*" adds a
        // null step; a later attribute step replaces an earlier one.
        for (String s : xpath.trim().split("\\s*/\\s*")) {
            if (s.startsWith("@")) {
                attribute = qname(e, s.substring(1), false);
            } else if (!s.isEmpty() && !s.equals(".")) {
                // qname is called without the default namespace, so an unprefixed step has no
                // namespace.
                steps.add(s.equals("*") ? null : qname(e, s, false));
            }
        }
        return new IdentityConstraint.Path(steps, attribute);
    }

    private static NamespaceResolver resolver(Element e) {
        return (prefix, useDefault) -> {
            String uri = e.lookupNamespaceURI(prefix.isEmpty() ? null : prefix);
            // An empty prefix asks the DOM for the default namespace by passing null, and with
            // none declared it means no namespace; an undeclared non-empty prefix stays null for
            // the caller to report.
            return uri == null && prefix.isEmpty() ? "" : uri;
        };
    }

    private static StructuredQName qname(Element e, String lexical, boolean useDefault) throws SchemaException {
        int c = lexical.indexOf(':');
        String prefix = c < 0 ? "" : lexical.substring(0, c);
        // For example, "xs:string" resolves xs in scope; "item" with useDefault false gets no
        // namespace, and with useDefault true gets the default namespace or none.
        String uri = c < 0 && !useDefault ? "" : resolver(e).getURIForPrefix(prefix, true);
        if (uri == null) {
            throw new SchemaException("Undeclared namespace prefix in " + lexical);
        }
        return new StructuredQName(prefix, uri, lexical.substring(c + 1));
    }

    private static int mask(Element e) {
        int m = 0;
        // The block attribute is a whitespace-separated list, where #all sets both bits and
        // unknown tokens or an empty attribute add nothing; block="extension restriction" gives
        // EXTENSION | RESTRICTION.
        for (String s : e.getAttribute("block").trim().split("\\s+")) {
            m |= s.equals("#all") ? EXTENSION | RESTRICTION : s.equals("extension") ? EXTENSION
                    : s.equals("restriction") ? RESTRICTION : 0;
        }
        return m;
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Only element children count, and any element named annotation is skipped, so get(0)
            // elsewhere sees the first meaningful child.
            if (n instanceof Element c && !c.getLocalName().equals("annotation")) {
                list.add(c);
            }
        }
        return list;
    }

    private static Element child(Element e, String... names) {
        for (Element c : children(e)) {
            // Returns the first child, in document order, whose local name is any of names, or
            // null if there is none.
            if (List.of(names).contains(c.getLocalName())) {
                return c;
            }
        }
        return null;
    }
}
