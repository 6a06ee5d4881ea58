// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.sort;

// a key for matching atomic values: two keys are equal exactly when the values compare equal (eq)
public interface AtomicMatchKey {
}
