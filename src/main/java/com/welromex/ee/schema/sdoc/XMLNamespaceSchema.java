/*
 * Builds in code the schema for the XML namespace: four global attribute declarations, lang,
 * space, base and id, each with its simple type. Helpers make anonymous simple types (null name,
 * fingerprint -1, block 0) from built-in types found by local name. Each attribute is registered
 * in the schema under a fingerprint that the schema assigns. XSINamespaceSchema reuses the same
 * helpers.
 */
package com.welromex.ee.schema.sdoc;

import com.welromex.ee.schema.AttributeDecl;
import com.welromex.ee.schema.PreparedSchema;
import com.welromex.ee.schema.SingleNamespaceSchema;
import com.welromex.ee.schema.UserDefinedType;
import com.welromex.ee.schema.UserSimpleType;
import net.sf.saxon.Configuration;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.BuiltInType;
import net.sf.saxon.type.SimpleType;

public class XMLNamespaceSchema {
    public static PreparedSchema buildSchema(Configuration config) {
        String ns = "http://www.w3.org/XML/1998/namespace";
        SingleNamespaceSchema s = new SingleNamespaceSchema(config, ns);
        // xml:lang is a union of xs:language and a string restricted to the empty string, so a
        // value validates if it is a language code or exactly empty. Because of member order,
        // atomizing tries xs:language first.
        UserSimpleType lang = derive(UserDefinedType.UNION, "anySimpleType");
        lang.getMemberTypes().add(builtIn("language"));
        lang.getMemberTypes().add(restrict("string", ""));
        attribute(s, "xml", ns, "lang", lang);
        // xml:space accepts only "default" or "preserve", enforced by enumeration facets on an
        // NCName restriction.
        attribute(s, "xml", ns, "space", restrict("NCName", "default", "preserve"));
        attribute(s, "xml", ns, "base", builtIn("anyURI"));
        attribute(s, "xml", ns, "id", builtIn("ID"));
        return s;
    }

    static SimpleType builtIn(String localName) {
        // The cast requires the looked-up built-in type to be simple; each name used here is.
        return (SimpleType) BuiltInType.getSchemaTypeByLocalName(localName);
    }

    static UserSimpleType derive(int method, String base) {
        // Block 0 means no derivation method is blocked for these anonymous types.
        UserSimpleType t = new UserSimpleType(null, -1, 0);
        t.setBaseType(BuiltInType.getSchemaTypeByLocalName(base), method);
        return t;
    }

    static UserSimpleType restrict(String base, String... enumeration) {
        UserSimpleType t = derive(UserDefinedType.RESTRICTION, base);
        for (String value : enumeration) {
            t.getFacets().add(new UserSimpleType.Facet("enumeration", value));
        }
        return t;
    }

    static void attribute(PreparedSchema s, String prefix, String uri, String local, SimpleType type) {
        StructuredQName name = new StructuredQName(prefix, uri, local);
        s.addComponent(new AttributeDecl(name, s.fingerprint(name), type));
    }
}
