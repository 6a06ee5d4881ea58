/*
 * Builds in code the schema for the schema-instance namespace, with four attribute declarations,
 * reusing the XML namespace helpers. schemaLocation is typed as an anonymous list whose single
 * member, at index 0 as list handling requires, is xs:anyURI. Each whitespace-separated token is
 * therefore validated as a URI.
 */
package com.welromex.ee.schema.sdoc;

import static com.welromex.ee.schema.sdoc.XMLNamespaceSchema.attribute;
import static com.welromex.ee.schema.sdoc.XMLNamespaceSchema.builtIn;

import com.welromex.ee.schema.PreparedSchema;
import com.welromex.ee.schema.SingleNamespaceSchema;
import com.welromex.ee.schema.UserDefinedType;
import com.welromex.ee.schema.UserSimpleType;
import net.sf.saxon.Configuration;

public class XSINamespaceSchema {
    public static PreparedSchema buildSchema(Configuration config) {
        String ns = "http://www.w3.org/2001/XMLSchema-instance";
        SingleNamespaceSchema s = new SingleNamespaceSchema(config, ns);
        UserSimpleType uris = XMLNamespaceSchema.derive(UserDefinedType.LIST, "anySimpleType");
        uris.getMemberTypes().add(builtIn("anyURI"));
        attribute(s, "xsi", ns, "type", builtIn("QName"));
        attribute(s, "xsi", ns, "nil", builtIn("boolean"));
        attribute(s, "xsi", ns, "schemaLocation", uris);
        attribute(s, "xsi", ns, "noNamespaceSchemaLocation", builtIn("anyURI"));
        return s;
    }
}
