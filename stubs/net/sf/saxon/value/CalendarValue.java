// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.time.LocalDateTime;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.type.BuiltInAtomicType;

// a date, time or dateTime: a local date-time with an optional timezone (minutes from UTC)
public abstract class CalendarValue extends AtomicValue {
    protected final LocalDateTime local;
    protected final Integer timezone;

    protected CalendarValue(LocalDateTime local, Integer timezone, BuiltInAtomicType type) {
        super(type);
        this.local = local;
        this.timezone = timezone;
    }

    public boolean hasTimezone() { return timezone != null; }

    // the instant in UTC; without a timezone the implicit one is needed (Integer.MAX_VALUE: not known)
    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone)
            throws NoDynamicContextException {
        if (timezone == null && implicitTimezone == Integer.MAX_VALUE) {
            throw new NoDynamicContextException("Comparing a " + getItemType() + " without timezone needs the implicit timezone");
        }
        return new Key(OTHER + getPrimitiveType().getFingerprint(), local.minusMinutes(timezone != null ? timezone : implicitTimezone));
    }
}
