/*
 * Holds the kind, name and fingerprint shared by every schema component and exposes them to XPath.
 * toString gives a readable label, and getComponentAsFunction wraps the component as a
 * one-argument function that answers property lookups by key. An anonymous component has a null
 * name, so its target namespace is the empty string and its name property is an empty sequence.
 */
package com.welromex.ee.schema;

import net.sf.saxon.functions.CallableFunction;
import net.sf.saxon.om.Function;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.type.SchemaComponent;
import net.sf.saxon.value.EmptySequence;
import net.sf.saxon.value.QNameValue;
import net.sf.saxon.value.StringValue;

// A schema component: kind, name (null if anonymous) and NamePool fingerprint (-1 if anonymous).
public abstract class SchemaStructure {
    private final String kind;
    private final StructuredQName name;
    private final int fingerprint;

    protected SchemaStructure(String kind, StructuredQName name, int fingerprint) {
        this.kind = kind;
        this.name = name;
        this.fingerprint = fingerprint;
    }

    public StructuredQName getStructuredQName() {
        return name;
    }

    public int getFingerprint() {
        return fingerprint;
    }

    public String getTargetNamespace() {
        return name == null ? "" : name.getURI();
    }

    public String toString() {
        return kind + " " + (name == null ? "(anonymous)" : name.getEQName());
    }

    public Function getComponentAsFunction() {
        // Only the first item of the argument is read. "class" yields the kind string, "name"
        // yields a QName unless the component is anonymous, and any other key, e.g. "x", yields
        // the empty sequence.
        return new CallableFunction(1, (c, args) -> {
            String key = args[0].head().getStringValue();
            return key.equals("class") ? new StringValue(kind)
                    : key.equals("name") && name != null ? new QNameValue(name)
                    : EmptySequence.getInstance();
        }, SchemaComponent.COMPONENT_FUNCTION_TYPE);
    }
}
