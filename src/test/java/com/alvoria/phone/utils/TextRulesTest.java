/*
 * Checks DateUtils formatting, parsing and date comparison, and NumberUtils' fallbacks for bad
 * server text. Each test pins the default time zone to UTC, saved in a field beforehand and
 * restored afterwards. This lets fixed millisecond values map to the same wall-clock text on any
 * machine.
 */
package com.alvoria.phone.utils;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Date texts (meeting times, player time, licence dates) and numbers read from server text. */
public class TextRulesTest {
    /**
     * The default zone before the test, put back by restore so other tests keep the machine's
     * zone.
     */
    private TimeZone zone;

    @Before
    public void utc() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void datesFormatAndParseInTheDeviceZone() {
        assertEquals("2024-03-01 09:30", DateUtils.format(1709285400000L, "yyyy-MM-dd HH:mm"));
        // 65000 ms is 1 min 5 s after the epoch, so "mm:ss" gives 01:05 in UTC.
        assertEquals("01:05", DateUtils.format(65000, "mm:ss"));
        assertEquals(1709285400000L, DateUtils.parseToMillis("2024-03-01 09:30:00", "yyyy-MM-dd HH:mm:ss"));
        // Empty or null text parses to 0 rather than throwing.
        assertEquals(0, DateUtils.parseToMillis("", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(0, DateUtils.parseToMillis(null, "yyyy-MM-dd HH:mm:ss"));
    }

    @Test
    public void licenceDateCountsOnlyWhenLaterThanToday() {
        // compareDate gives 1, 0 or -1 as the first date is later than, equal to or earlier than
        // the second.
        assertEquals(1, DateUtils.compareDate("2024-03-02", "2024-03-01", "yyyy-MM-dd"));
        assertEquals(0, DateUtils.compareDate("2024-03-01", "2024-03-01", "yyyy-MM-dd"));
        assertEquals(-1, DateUtils.compareDate("2024-02-29", "2024-03-01", "yyyy-MM-dd"));
        // no licence date: never licensed
        assertEquals(0, DateUtils.compareDate("", DateUtils.format("yyyy-MM-dd"), "yyyy-MM-dd"));
    }

    @Test
    public void numbersFallBackOnBadText() {
        assertEquals(401, NumberUtils.parseResultCode("401"));
        // parseResultCode gives -1 for null or non-numeric text. parseInt trims spaces, toInt
        // gives 0 for a decimal, and two-argument parseInt returns its default for empty text.
        assertEquals(-1, NumberUtils.parseResultCode(null));
        assertEquals(-1, NumberUtils.parseResultCode("fail"));
        assertEquals(12, NumberUtils.parseInt(" 12 "));
        assertEquals(0, NumberUtils.toInt("1.5"));
        assertEquals(-1, NumberUtils.parseInt("", -1));
    }
}
