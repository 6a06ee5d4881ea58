// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

// a node name that also carries its NamePool fingerprint once one is known (-1 until then)
public class FingerprintedQName implements NodeName {
    private final StructuredQName name;
    private int fingerprint = -1;

    public FingerprintedQName(String prefix, String uri, String local) {
        name = new StructuredQName(prefix, uri, local);
    }

    public FingerprintedQName(StructuredQName name, NamePool pool) {
        this.name = name;
        fingerprint = pool.allocateFingerprint(name.getURI(), name.getLocalPart());
    }

    public String getPrefix() { return name.getPrefix(); }
    public String getURI() { return name.getURI(); }
    public String getLocalPart() { return name.getLocalPart(); }
    public StructuredQName getStructuredQName() { return name; }
    public int getFingerprint() { return fingerprint; }

    public boolean equals(Object o) {
        return o instanceof NodeName && ((NodeName) o).getLocalPart().equals(getLocalPart())
                && ((NodeName) o).getURI().equals(getURI());
    }

    public int hashCode() { return name.hashCode(); }
    public String toString() { return getDisplayName(); }
}
