// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.lib;

public class Logger {
    public void error(String message) { System.err.println(message); }
}
