// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.om;

public class NoNamespaceName extends FingerprintedQName {
    public NoNamespaceName(String local) { super("", "", local); }
}
