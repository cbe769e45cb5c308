package com.zoho.graphics.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display forms of column values: formatted dates, elapsed time and HTML-escaped text.
 */
public class EncodingUtil {

    /**
     * Units are milliseconds, matching System.currentTimeMillis().
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * @return the time in millis written with the date pattern in the locale, e.g. "Mon 03/04/24"
     */
    public static String getFormattedDateColumn(Long millis, String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(new Date(millis));
    }

    /**
     * @return how long ago the time in millis was: "just now", "5 mins ago", "1 hour ago", "3 days ago"
     */
    public static String calculateTimeElapsed(Long millis) {
        // A time in the future gives a negative difference and so reads "just now".
        long elapsed = System.currentTimeMillis() - millis;
        if (elapsed < MINUTE) {
            return "just now";
        }
        if (elapsed < HOUR) {
            // Division truncates. 119 minutes passes the hour check and gives 119 / 60 = 1, which
            // reads "1 hour ago".
            return ago(elapsed / MINUTE, "min");
        }
        if (elapsed < DAY) {
            return ago(elapsed / HOUR, "hour");
        }
        return ago(elapsed / DAY, "day");
    }

    private static String ago(long count, String unit) {
        // Only a count of exactly 1 drops the plural "s".
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }

    /**
     * @return the text with the HTML special characters &amp; &lt; &gt; &quot; and ' written as entities
     */
    public static String escapeHTMLContent(String content) {
        StringBuilder escaped = new StringBuilder(content.length());
        // Each character is looked at once, so the "&" inside an entity written here is never
        // escaped again.
        for (char c : content.toCharArray()) {
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
