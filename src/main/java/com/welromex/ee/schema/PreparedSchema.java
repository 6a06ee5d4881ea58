/*
 * Holds the components of one compiled schema, grouped by kind and indexed by name, together with
 * its target namespaces and global parameters. Components arrive through addComponent, which files
 * each one under its class; all user-defined types share one table. The typed getters and
 * iterators read those tables, and copyTo merges one schema into another.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.sf.saxon.Configuration;
import net.sf.saxon.expr.instruct.GlobalParam;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaType;

public class PreparedSchema {
    private final Configuration config;
    private final Set<String> namespaces = new LinkedHashSet<>();
    /**
     * One insertion-ordered table per component class, keyed by StructuredQName, so iteration
     * follows the order in which components were added.
     */
    private final Map<Class<?>, Map<StructuredQName, SchemaStructure>> tables = new HashMap<>();
    private final List<GlobalParam> params = new ArrayList<>();
    /**
     * -1 until setLocalLicenseId is called.
     */
    private int localLicenseId = -1;

    public PreparedSchema(Configuration config) {
        this.config = config;
    }

    public int fingerprint(StructuredQName name) {
        // Uses the configuration's name pool, so the same URI and local name give the same number
        // in every schema sharing that configuration.
        return config.getNamePool().allocateFingerprint(name.getURI(), name.getLocalPart());
    }

    public void addComponent(SchemaStructure c) {
        namespaces.add(c.getTargetNamespace());
        // The first component registered under a name wins, and a later one of the same kind and
        // name is not stored; its target namespace is recorded either way.
        table(c.getClass()).putIfAbsent(c.getStructuredQName(), c);
    }

    private Map<StructuredQName, SchemaStructure> table(Class<?> kind) {
        // Complex and simple types both map to the UserDefinedType table, so they share one name
        // space; a lookup of a kind not yet seen creates an empty table for it.
        return tables.computeIfAbsent(UserDefinedType.class.isAssignableFrom(kind) ? UserDefinedType.class : kind,
                k -> new LinkedHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private <T> Iterator<T> iterate(Class<?> kind) {
        return (Iterator<T>) table(kind).values().iterator();
    }

    private <T> T get(Class<T> kind, StructuredQName name) {
        return kind.cast(table(kind).get(name));
    }

    private <T> T get(Class<T> kind, int fingerprint) {
        // A linear scan returning the first component with this fingerprint, or null.
        for (SchemaStructure c : table(kind).values()) {
            if (c.getFingerprint() == fingerprint) {
                return kind.cast(c);
            }
        }
        return null;
    }

    public Set<String> getTargetNamespaces() {
        return namespaces;
    }

    public void copyTo(PreparedSchema target, SchemaCompiler compiler) {
        for (Map<StructuredQName, SchemaStructure> t : tables.values()) {
            // Every component goes through target.addComponent, so any that the target already
            // holds under the same name keep their place.
            t.values().forEach(target::addComponent);
        }
        target.namespaces.addAll(namespaces);
        // Namespaces are merged as a union, and a parameter is added only when the target has no
        // equal one.
        params.stream().filter(p -> !target.params.contains(p)).forEach(target.params::add);
    }

    public int getLocalLicenseId() {
        return localLicenseId;
    }

    public void setLocalLicenseId(int id) {
        localLicenseId = id;
    }

    public List<GlobalParam> getGlobalParams() {
        return params;
    }

    public Collection<SchemaType> getExtensionsOfBuiltInType(int fingerprint) {
        List<SchemaType> list = new ArrayList<>();
        for (SchemaStructure c : table(UserDefinedType.class).values()) {
            UserDefinedType t = (UserDefinedType) c;
            // Only direct extensions of a built-in type count; a restriction, or a type whose base
            // is itself user-defined, is left out. For example, a complex type extending xs:string
            // is returned for xs:string's fingerprint, but a type that extends that complex type
            // is not.
            if (t.getDerivationMethod() == UserDefinedType.EXTENSION && t.getBaseType() != null
                    && !(t.getBaseType() instanceof UserDefinedType)
                    && t.getBaseType().getFingerprint() == fingerprint) {
                list.add(t);
            }
        }
        return list;
    }

    public Iterator<SchemaType> iterateTypes() {
        return iterate(UserDefinedType.class);
    }

    public Iterator<AttributeDecl> iterateAttributeDeclarations() {
        return iterate(AttributeDecl.class);
    }

    public Iterator<ElementDecl> iterateElementDeclarations() {
        return iterate(ElementDecl.class);
    }

    public Iterator<AttributeGroupDecl> iterateAttributeGroups() {
        return iterate(AttributeGroupDecl.class);
    }

    public Iterator<ModelGroupDefinition> iterateModelGroups() {
        return iterate(ModelGroupDefinition.class);
    }

    public Iterator<Notation> iterateNotations() {
        return iterate(Notation.class);
    }

    public Iterator<IdentityConstraint> iterateIdentityConstraints() {
        return iterate(IdentityConstraint.class);
    }

    public AttributeGroupDecl getAttributeGroup(StructuredQName name) {
        return get(AttributeGroupDecl.class, name);
    }

    public ModelGroupDefinition getGroup(StructuredQName name) {
        return get(ModelGroupDefinition.class, name);
    }

    public Notation getNotation(StructuredQName name) {
        return get(Notation.class, name);
    }

    public IdentityConstraint getIdentityConstraint(StructuredQName name) {
        return get(IdentityConstraint.class, name);
    }

    public ElementDecl getElementDecl(int fingerprint) {
        return get(ElementDecl.class, fingerprint);
    }

    public ElementDecl getElementDecl(StructuredQName name) {
        return get(ElementDecl.class, name);
    }

    public AttributeDecl getAttributeDecl(int fingerprint) {
        return get(AttributeDecl.class, fingerprint);
    }

    public AttributeDecl getAttributeDecl(StructuredQName name) {
        return get(AttributeDecl.class, name);
    }

    public UserDefinedType getType(StructuredQName name) {
        return get(UserDefinedType.class, name);
    }
}
