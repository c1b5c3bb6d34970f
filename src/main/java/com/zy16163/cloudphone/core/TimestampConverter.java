/*
 * Formats each log event's timestamp with a date pattern, time zone and locale chosen in start
 * from the converter's options, so start must run before convert.
 */
package com.zy16163.cloudphone.core;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TimestampConverter extends OptionedConverter {
    CachedDateFormat formatter = null;

    private Locale parseLocale(final String localeString) {
        // A string such as en,US yields Locale("en", "US"), while fr yields a language-only
        // Locale; parts after the second are ignored.
        final String[] localeParts = localeString.split(",");
        if (localeParts.length > 1) {
            return new Locale(localeParts[0], localeParts[1]);
        } else {
            return new Locale(localeParts[0]);
        }
    }

    @Override
    public String convert(final LogEvent event) {
        final long timestamp = event.getTimeStamp();
        return formatter.format(timestamp);
    }

    @Override
    public void start() {
        String pattern = getFirstOption();
        if (pattern == null) pattern = "yyyy-MM-dd HH:mm:ss,SSS";
        // A missing first option and the ISO8601 keyword both resolve to the same
        // comma-millisecond pattern.
        if (pattern.equals("ISO8601")) pattern = "yyyy-MM-dd HH:mm:ss,SSS";

        TimeZone tz = TimeZone.getDefault();
        Locale locale = Locale.ENGLISH;

        final List<String> dateFormatOptions = getOptionList();
        if (dateFormatOptions != null) {
            // The second option is a time zone id and the third a locale string; an id TimeZone
            // does not recognize yields GMT rather than an error.
            if (dateFormatOptions.size() > 1) tz = TimeZone.getTimeZone(dateFormatOptions.get(1));
            if (dateFormatOptions.size() > 2) locale = parseLocale(dateFormatOptions.get(2));
        }

        try {
            formatter = new CachedDateFormat(pattern, locale);
        } catch (final IllegalArgumentException e) {
            addError("Could not instantiate SimpleDateFormat with pattern " + pattern, e);
            // fall back to the default pattern
            formatter = new CachedDateFormat("yyyy-MM-dd HH:mm:ss,SSS", locale);
        }

        formatter.setTimeZone(tz);
    }
}
