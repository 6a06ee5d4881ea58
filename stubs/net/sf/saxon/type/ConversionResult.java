// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

// an AtomicValue or a ValidationFailure
public interface ConversionResult {
}
