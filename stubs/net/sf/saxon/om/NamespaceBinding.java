// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public record NamespaceBinding(String prefix, String uri) {
    public String getPrefix() { return prefix; }
}
