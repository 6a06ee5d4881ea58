// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public class DynamicLoader {
    public Object getInstance(String className) throws ReflectiveOperationException {
        // Failures surface here as ReflectiveOperationException, where Saxon wraps them in an
        // XPathException.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
