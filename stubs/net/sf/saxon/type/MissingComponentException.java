// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.type;

public class MissingComponentException extends RuntimeException {
}
