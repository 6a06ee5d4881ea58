// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

/**
 * The body is empty in this stub, whereas Saxon's XSLPackage reads and checks the package's own
 * attributes, such as its name and version.
 */
public class XSLPackage extends StyleElement {
}
