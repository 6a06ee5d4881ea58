/*
 * Loads one schema document by copying the source into a DOM with an identity transform, then
 * classifying the root element. A root "scm" in no namespace is taken as a compiled schema with no
 * namespace check. An XSD schema root is checked against the expected target namespace, and any
 * other root is rejected. Failures go through the compiler's report method when a compiler is
 * given.
 */
package com.welromex.ee.schema.sdoc;

import com.welromex.ee.schema.SchemaCompiler;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import net.sf.saxon.event.PipelineConfiguration;
import net.sf.saxon.lib.NamespaceConstant;
import net.sf.saxon.type.SchemaException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SchemaReader {
    // parses into a DOM; the target namespace must be the expected one, if given
    public static SchemaDocument read(Source source, SchemaCompiler compiler, PipelineConfiguration pipe,
                                      String expectedNamespace) throws SchemaException {
        DOMResult result = new DOMResult();
        try {
            TransformerFactory.newDefaultInstance().newTransformer().transform(source, result);
        } catch (TransformerException e) {
            throw error(compiler, new SchemaException(e));
        }
        Element root = ((Document) result.getNode()).getDocumentElement();
        // The literal is the receiver of equals, so a null local name simply fails the test.
        if ("scm".equals(root.getLocalName()) && root.getNamespaceURI() == null) {
            return new SchemaDocument(new DOMSource(root, source.getSystemId()), null, true);
        }
        if (!"schema".equals(root.getLocalName()) || !NamespaceConstant.SCHEMA.equals(root.getNamespaceURI())) {
            throw error(compiler, new SchemaException("Not a schema document: " + source.getSystemId()));
        }
        // DOM getAttribute returns the empty string when the attribute is absent, so a
        // no-namespace document matches an expected namespace of "".
        String ns = root.getAttribute("targetNamespace");
        if (expectedNamespace != null && !expectedNamespace.equals(ns)) {
            throw error(compiler, new SchemaException("Schema document " + source.getSystemId() + " has target namespace \"" + ns
                    + "\", expected \"" + expectedNamespace + "\""));
        }
        return new SchemaDocument(new DOMSource(root, source.getSystemId()), ns, false);
    }

    private static SchemaException error(SchemaCompiler compiler, SchemaException e) throws SchemaException {
        // The caller throws whatever this returns; with no compiler, the original exception is
        // thrown unchanged.
        return compiler == null ? e : compiler.report(e);
    }
}
