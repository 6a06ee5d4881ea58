// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public class FingerprintedQName extends StructuredQName implements NodeName {
    public FingerprintedQName(String prefix, String uri, String local) { super(prefix, uri, local); }
    /**
     * The pool is ignored here, while Saxon allocates the fingerprint from it.
     */
    public FingerprintedQName(StructuredQName name, NamePool pool) { super(name.getPrefix(), name.getURI(), name.getLocalPart()); }
}
