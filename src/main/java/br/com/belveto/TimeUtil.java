/*
 * Formats a count of seconds as space-separated day, hour, minute and second parts, leaving out
 * units that are zero.
 */
package br.com.belveto;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * Example: 90061 gives "1d 1h 1m 1s", and 3600 gives "1h". Zero or negative input gives "0s".
     */
    public static String formatSeconds(long seconds) {
        if (seconds <= 0) {
            return "0s";
        }

        long days = seconds / 86400;
        seconds %= 86400;
        long hours = seconds / 3600;
        seconds %= 3600;
        long minutes = seconds / 60;
        seconds %= 60;

        StringBuilder builder = new StringBuilder();
        if (days > 0) {
            append(builder, days, "d");
        }
        if (hours > 0) {
            append(builder, hours, "h");
        }
        if (minutes > 0) {
            append(builder, minutes, "m");
        }
        if (seconds > 0 || builder.length() == 0) {
            append(builder, seconds, "s");
        }

        return builder.toString();
    }

    /**
     * Puts a space before every part except the first.
     */
    private static void append(StringBuilder builder, long value, String unit) {
        if (builder.length() > 0) {
            builder.append(" ");
        }
        builder.append(value).append(unit);
    }
}
