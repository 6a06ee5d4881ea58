// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public interface SchemaComponent {
    FunctionItemType COMPONENT_FUNCTION_TYPE = new FunctionItemType() {
        public boolean isPlainType() { return false; }
        public ItemType getAtomizedItemType() { throw new UnsupportedOperationException("function items cannot be atomized"); }
        public ItemType getPrimitiveItemType() { return this; }
        public UType getUType() { return UType.FUNCTION; }
    };
}
