/*
 * Static null and emptiness checks, big-endian fixed-width integer encoding and
 * minute:second.millis duration text, plus an injectable singleton whose getScheduler supplies the
 * Android main-thread scheduler. The static helpers share no state.
 */
package com.solraria.kaas.library;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

@Singleton
public final class Utils implements com.solraria.kaas.library.b.reactivex {

    @Inject
    public Utils() {
    }

    @Override
    public Scheduler getScheduler() {
        return AndroidSchedulers.mainThread();
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    public static boolean isNull(Object object) {
        return object == null;
    }

    /**
     * Return a byte array representing the specified integer with the specified width,
     * or null if the width is not 1, 2 or 4.
     *
     * @param value integer.
     * @param width of the byte array.
     */
    public static byte[] toBytes(int value, int width) {
        byte[] returnValue = null;
        // Each cast keeps only the low 8 bits of the shifted value, so bytes come out big-endian.
        // For example, toBytes(0x1234, 2) gives {0x12, 0x34}, and any bits above the chosen width
        // are dropped.
        switch (width) {
            case 1: {
                returnValue = new byte[]{
                        (byte) value
                };
                break;
            }
            case 2: {
                returnValue = new byte[]{
                        (byte) (value >> 8),
                        (byte) value
                };
                break;
            }
            case 4: {
                // Here >>> and >> yield the same byte, because the cast discards the sign-filled
                // high bits.
                returnValue = new byte[]{
                        (byte) (value >>> 24),
                        (byte) (value >> 16),
                        (byte) (value >> 8),
                        (byte) value
                };
                break;
            }
        }

        return returnValue;
    }

    public static boolean isNullOrEmpty(String param) {
        // isNull is tested first, so length() is never reached on null.
        return isNull(param) || param.length() == 0;
    }

    public static <T> boolean isNullOrEmpty(List<T> param) {
        return isNull(param) || param.size() == 0;
    }

    public static String formatDuration(DateTime start, DateTime end) {
        // Joda's Interval throws IllegalArgumentException when end is before start.
        Interval interval = new Interval(start, end);
        Period period = interval.toPeriod();
        // Hours and larger fields are not printed, so a span of 1h 2m 3s prints "02:03.000". A
        // span of 75.5 s prints "01:15.500".
        PeriodFormatter formatter = new PeriodFormatterBuilder()
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendMinutes()
                .appendSeparator(":")
                .appendSeconds()
                .appendSeparator(".")
                .appendMillis3Digit()
                .toFormatter();

        return formatter.print(period);
    }
}
