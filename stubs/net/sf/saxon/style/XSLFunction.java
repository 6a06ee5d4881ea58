// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.style;

public class XSLFunction extends StylesheetComponent {
    public int getNumberOfArguments() { return (int) getChildElements().stream().filter(e -> e.getLocalPart().equals("param")).count(); }
}
