// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import net.sf.saxon.expr.Component;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.PackageData;
import net.sf.saxon.expr.parser.Location;

public abstract class Actor implements Location {
    protected Expression body;
    private Component declaringComponent;
    private PackageData packageData;
    private String systemId;
    private int lineNumber = -1;

    public Expression getBody() { return body; }
    public void setBody(Expression body) { this.body = body; }
    public Component getDeclaringComponent() { return declaringComponent; }
    public void setDeclaringComponent(Component c) { declaringComponent = c; }
    public PackageData getPackageData() { return packageData; }
    public void setPackageData(PackageData p) { packageData = p; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String s) { systemId = s; }
    public int getLineNumber() { return lineNumber; }
    public void setLineNumber(int n) { lineNumber = n; }
    public int getColumnNumber() { return -1; }
    public String getPublicId() { return null; }
}
