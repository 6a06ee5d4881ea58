// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.NodeName;
import net.sf.saxon.trans.XPathException;

public class StyleNodeFactory {
    private final Compilation compilation;

    public StyleNodeFactory(Configuration config, Compilation compilation) { this.compilation = compilation; }

    public StyleElement makeElementNode(NodeName name, StyleElement parent, String systemId, int lineNumber) {
        StyleElement e = StyleElement.XSLT.equals(name.getURI()) ? makeXSLElement(name.getLocalPart()) : new StyleElement();
        e.initialise(name, parent, compilation, systemId, lineNumber);
        return e;
    }

    protected StyleElement makeXSLElement(String localName) {
        switch (localName) {
            case "package": case "stylesheet": case "transform": return new XSLPackage();
            case "template": return new XSLTemplate();
            case "function": return new XSLFunction();
            case "import-schema": return new XSLImportSchema();
            // Variables and attribute sets become plain StylesheetComponent objects, and any other
            // XSLT name becomes a plain StyleElement, in this stub. Saxon instead makes a
            // dedicated element class for each XSLT instruction.
            case "variable": case "attribute-set": return new StylesheetComponent();
            default: return new StyleElement();
        }
    }

    public PrincipalStylesheetModule newPrincipalModule(XSLPackage node) throws XPathException { return new PrincipalStylesheetModule(node); }
}
