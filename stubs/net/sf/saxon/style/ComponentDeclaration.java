// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

public record ComponentDeclaration(StyleElement sourceElement) {
    public StyleElement getSourceElement() { return sourceElement; }
}
