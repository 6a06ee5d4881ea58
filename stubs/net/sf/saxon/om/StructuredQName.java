// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public class StructuredQName {
    private final String prefix, uri, local;

    public StructuredQName(String prefix, String uri, String local) {
        this.prefix = prefix == null ? "" : prefix;
        this.uri = uri == null ? "" : uri;
        this.local = local;
    }

    public String getPrefix() { return prefix; }
    public String getURI() { return uri; }
    public String getLocalPart() { return local; }
    public boolean hasURI(String uri) { return this.uri.equals(uri); }
    public String getDisplayName() { return prefix.isEmpty() ? local : prefix + ":" + local; }
    public String getEQName() { return "Q{" + uri + "}" + local; }
    public boolean equals(Object o) { return o instanceof StructuredQName q && q.local.equals(local) && q.uri.equals(uri); }
    public int hashCode() { return local.hashCode() * 31 + uri.hashCode(); }
    public String toString() { return getDisplayName(); }
}
