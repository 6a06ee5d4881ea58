// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.event;

public class LocationCopier implements CopyInformee {
    /**
     * The flag is ignored and nothing is copied, unlike in Saxon.
     */
    public LocationCopier(boolean wholeDocument) { }
}
