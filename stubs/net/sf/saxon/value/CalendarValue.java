// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.lib.StringCollator;
import net.sf.saxon.trans.NoDynamicContextException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.ValidationFailure;

public class CalendarValue extends AtomicValue {
    private final String lexical;
    private final LocalDateTime local;
    private final Integer timezone;

    private CalendarValue(String lexical, LocalDateTime local, Integer timezone, BuiltInAtomicType type) {
        super(type);
        this.lexical = lexical;
        this.local = local;
        this.timezone = timezone;
    }

    public static ConversionResult parse(String s, BuiltInAtomicType type) {
        boolean date = type != BuiltInAtomicType.TIME, time = type != BuiltInAtomicType.DATE;
        try {
            // The java.time ISO formats decide validity here, so "10:30" without seconds passes
            // and "24:00:00" fails, unlike the XML Schema lexical rules Saxon applies.
            TemporalAccessor t = (!time ? DateTimeFormatter.ISO_DATE : !date ? DateTimeFormatter.ISO_TIME : DateTimeFormatter.ISO_DATE_TIME).parse(s);
            return new CalendarValue(s, LocalDateTime.of(date ? LocalDate.from(t) : LocalDate.of(1972, 12, 31), time ? LocalTime.from(t) : LocalTime.MIDNIGHT),
                    t.isSupported(ChronoField.OFFSET_SECONDS) ? t.get(ChronoField.OFFSET_SECONDS) / 60 : null, type);
        } catch (DateTimeException e) {
            return new ValidationFailure("Invalid " + type + " value \"" + s + "\"");
        }
    }

    /**
     * The input text is returned unchanged, unlike Saxon, which gives the canonical form, for
     * instance Z for a zero offset.
     */
    public String getStringValue() { return lexical; }
    public boolean hasTimezone() { return timezone != null; }

    public AtomicMatchKey getXPathComparable(boolean ordered, StringCollator collator, int implicitTimezone)
            throws NoDynamicContextException {
        if (timezone == null && implicitTimezone == Integer.MAX_VALUE) {
            throw new NoDynamicContextException("Comparing a " + getItemType() + " without timezone needs the implicit timezone");
        }
        return new Key(getPrimitiveType().getFingerprint(), local.minusMinutes(timezone != null ? timezone : implicitTimezone));
    }
}
