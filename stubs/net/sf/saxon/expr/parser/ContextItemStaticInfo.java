// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.parser;

import net.sf.saxon.type.ItemType;

public record ContextItemStaticInfo(ItemType itemType, boolean maybeUndefined, boolean maybeStreamed) {
    public ContextItemStaticInfo(ItemType itemType, boolean maybeUndefined) { this(itemType, maybeUndefined, false); }
    public ItemType getItemType() { return itemType; }
}
