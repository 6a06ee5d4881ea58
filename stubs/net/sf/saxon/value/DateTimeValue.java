// Stand-in for the host engine: only what this project calls.
package net.sf.saxon.value;

import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.type.ConversionResult;
import net.sf.saxon.type.ValidationFailure;

// xs:dateTime, xs:date and xs:time (a time lies on 1972-12-31)
public final class DateTimeValue extends CalendarValue {
    private static final Pattern LEXICAL = Pattern.compile(
            "(?:(\\d{4})-(\\d\\d)-(\\d\\d))?T?(?:(\\d\\d):(\\d\\d):(\\d\\d)(?:\\.(\\d+))?)?(Z|[+-]\\d\\d:\\d\\d)?");
    private final String lexical;

    private DateTimeValue(String lexical, LocalDateTime local, Integer timezone, BuiltInAtomicType type) {
        super(local, timezone, type);
        this.lexical = lexical;
    }

    public static ConversionResult parse(String s, BuiltInAtomicType type) {
        Matcher m = LEXICAL.matcher(s);
        boolean date = type != BuiltInAtomicType.TIME, time = type != BuiltInAtomicType.DATE;
        if (m.matches() && date == (m.group(1) != null) && time == (m.group(4) != null) && (date && time) == s.contains("T")) {
            try {
                String f = m.group(7) == null ? "0" : (m.group(7) + "00000000").substring(0, 9);
                LocalDateTime t = LocalDateTime.of(date ? Integer.parseInt(m.group(1)) : 1972, date ? Integer.parseInt(m.group(2)) : 12,
                        date ? Integer.parseInt(m.group(3)) : 31, time ? Integer.parseInt(m.group(4)) : 0,
                        time ? Integer.parseInt(m.group(5)) : 0, time ? Integer.parseInt(m.group(6)) : 0, Integer.parseInt(f));
                String z = m.group(8);
                Integer tz = z == null ? null : z.equals("Z") ? 0
                        : (z.charAt(0) == '-' ? -1 : 1) * (Integer.parseInt(z.substring(1, 3)) * 60 + Integer.parseInt(z.substring(4)));
                return new DateTimeValue(s, t, tz, type);
            } catch (DateTimeException e) {
                // an invalid field: reported below
            }
        }
        return new ValidationFailure("Invalid " + type.getDisplayName() + " value \"" + s + "\"");
    }

    public String getStringValue() { return lexical; }
}
