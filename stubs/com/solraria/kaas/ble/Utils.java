// Stand-in for the maker's BLE library: its static helpers.
package com.solraria.kaas.ble;

import java.util.Locale;

import org.joda.time.DateTime;

public final class Utils {
    private Utils() {
    }

    /** Time from start to end as HH:mm:ss.SSS. */
    public static String parseToIntervalTime(DateTime start, DateTime end) {
        long ms = end.getMillis() - start.getMillis();
        return String.format(Locale.US, "%02d:%02d:%02d.%03d",
                ms / 3_600_000, ms / 60_000 % 60, ms / 1000 % 60, ms % 1000);
    }

    /** Unsigned 32-bit value of the first 4 bytes, big-endian. */
    public static long uint32(byte[] bytes) {
        long value = 0;
        for (int i = 0; i < 4 && i < bytes.length; i++) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }
}
