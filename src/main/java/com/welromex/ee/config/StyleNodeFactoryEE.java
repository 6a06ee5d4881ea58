/*
 * Style node factory used when a stylesheet is compiled. It maps four XSLT element names to this
 * edition's element classes and supplies the edition's principal module for a package.
 */
package com.welromex.ee.config;

import com.welromex.ee.packages.PrincipalStylesheetModuleEE;
import com.welromex.ee.packages.XSLExpose;
import com.welromex.ee.packages.XSLOverride;
import com.welromex.ee.packages.XSLUsePackage;
import com.welromex.xslt3.style.XSLMode;
import net.sf.saxon.Configuration;
import net.sf.saxon.style.Compilation;
import net.sf.saxon.style.PrincipalStylesheetModule;
import net.sf.saxon.style.StyleElement;
import net.sf.saxon.style.StyleNodeFactory;
import net.sf.saxon.style.XSLPackage;
import net.sf.saxon.trans.XPathException;

// Adds the element classes of the XSLT 3.0 package and mode declarations.
public class StyleNodeFactoryEE extends StyleNodeFactory {

    public StyleNodeFactoryEE(Configuration config, Compilation compilation) {
        super(config, compilation);
    }

    @Override
    protected StyleElement makeXSLElement(String localName) {
        // Only these local names are intercepted; every other XSLT element, unknown ones included,
        // is built by the base factory.
        switch (localName) {
            case "mode":
                return new XSLMode();
            case "use-package":
                return new XSLUsePackage();
            case "expose":
                return new XSLExpose();
            case "override":
                return new XSLOverride();
            default:
                return super.makeXSLElement(localName);
        }
    }

    @Override
    public PrincipalStylesheetModule newPrincipalModule(XSLPackage node) throws XPathException {
        // Every package compiled with this factory gets a PrincipalStylesheetModuleEE rooted at
        // its xsl:package node.
        return new PrincipalStylesheetModuleEE(node);
    }
}
