// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr;

import net.sf.saxon.style.StylesheetPackage;
import net.sf.saxon.trans.Mode;
import net.sf.saxon.trans.SymbolicName;
import net.sf.saxon.trans.Visibility;

public class Component {
    private final SymbolicName code;
    private final StylesheetPackage declaringPackage;
    private Visibility visibility;
    private final Mode actor;

    public Component(Mode mode, Visibility visibility, StylesheetPackage declaringPackage) {
        code = new SymbolicName(174, mode.getModeName());
        actor = mode;
        this.visibility = visibility;
        this.declaringPackage = declaringPackage;
    }

    public Component(SymbolicName code, Visibility visibility, StylesheetPackage declaringPackage) {
        this.code = code;
        actor = null;
        this.visibility = visibility;
        this.declaringPackage = declaringPackage;
    }

    public SymbolicName getCode() { return code; }
    public Mode getActor() { return actor; }
    public StylesheetPackage getDeclaringPackage() { return declaringPackage; }
    public Visibility getVisibility() { return visibility; }
    /**
     * In this stub the provisional flag is dropped and only the visibility is stored. Saxon's
     * Component keeps that flag alongside the visibility.
     */
    public void setVisibility(Visibility visibility, boolean provisional) { this.visibility = visibility; }
}
