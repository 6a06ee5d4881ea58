// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

public class LocationCopier implements CopyInformee {
    private final boolean wholeDocument;

    public LocationCopier(boolean wholeDocument) { this.wholeDocument = wholeDocument; }
    public boolean isWholeDocument() { return wholeDocument; }
}
