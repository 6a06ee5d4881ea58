// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public interface NodeName {
    String getPrefix();
    String getURI();
    String getLocalPart();
    default String getDisplayName() { return getPrefix().isEmpty() ? getLocalPart() : getPrefix() + ":" + getLocalPart(); }
}
