// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.expr.instruct;

import com.welromex.ee.stream.Posture;
import java.util.List;
import net.sf.saxon.expr.Expression;
import net.sf.saxon.expr.parser.ContextItemStaticInfo;
import net.sf.saxon.pattern.Pattern;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.AnyItemType;

public class TemplateRule {
    private Pattern matchPattern;
    private Expression body;
    private boolean declaredStreamable;

    public Pattern getMatchPattern() { return matchPattern; }
    public void setMatchPattern(Pattern p) { matchPattern = p; }
    public Expression getBody() { return body; }
    public void setBody(Expression body) { this.body = body; }
    public boolean isDeclaredStreamable() { return declaredStreamable; }
    public void setDeclaredStreamable(boolean b) { declaredStreamable = b; }

    public boolean isActuallyStreamable(boolean allowExtensions, List<String> reasons) throws XPathException {
        return body.getStreamability(allowExtensions, new ContextItemStaticInfo(AnyItemType.getInstance(), false, true), reasons)
                .getPosture() == Posture.GROUNDED;
    }
}
