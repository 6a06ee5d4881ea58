/*
 * A unique, key or keyref constraint, holding its selector path, its field paths in document order
 * and, for a keyref, the constraint it refers to.
 */
package com.welromex.ee.schema;

import java.util.ArrayList;
import java.util.List;
import net.sf.saxon.om.StructuredQName;

public class IdentityConstraint extends SchemaStructure {
    // child steps from the constrained element (a null step is *), then an optional attribute
    public record Path(List<StructuredQName> steps, StructuredQName attribute) {}

    private final String category;
    /**
     * Set from the selector child; stays null when there is none.
     */
    Path selector;
    final List<Path> fields = new ArrayList<>();
    /**
     * Set only after every component of a compilation is built, from the local schema or else the
     * super schema; null when there is no refer attribute.
     */
    IdentityConstraint refer;

    public IdentityConstraint(StructuredQName name, int fingerprint, String category) {
        super("Identity-Constraint Definition", name, fingerprint);
        this.category = category;
    }

    // "unique", "key" or "keyref"
    public String getCategory() {
        return category;
    }

    public Path getSelector() {
        return selector;
    }

    public List<Path> getFields() {
        return fields;
    }

    public IdentityConstraint getRefer() {
        return refer;
    }
}
