// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

public class ComponentDeclaration {
    private final StyleElement sourceElement;

    public ComponentDeclaration(StyleElement sourceElement) { this.sourceElement = sourceElement; }

    public StyleElement getSourceElement() { return sourceElement; }
}
