/*
 * Pins down TimeUtil's behaviour. parseDuration takes one whole number and one unit letter among
 * s, m, h, d and w, ignoring case and surrounding spaces, and returns milliseconds. It throws
 * IllegalArgumentException for anything else, for zero and negatives, and for values too large.
 * formatDuration prints only the non-zero units and cuts off below a second, and formatDate prints
 * in the system time zone.
 */
package dev.draberia.authorityadmin.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

class TimeUtilTest {

    @Test
    void parsesEachUnit() {
        assertEquals(10_000L, TimeUtil.parseDuration("10s"));
        assertEquals(30 * 60_000L, TimeUtil.parseDuration("30m"));
        assertEquals(24 * 3_600_000L, TimeUtil.parseDuration("24h"));
        assertEquals(7 * 86_400_000L, TimeUtil.parseDuration("7d"));
        assertEquals(2 * 7 * 86_400_000L, TimeUtil.parseDuration("2w"));
        // Upper case and surrounding spaces, as typed at a chat prompt.
        assertEquals(2 * 3_600_000L, TimeUtil.parseDuration(" 2H "));
    }

    @Test
    void rejectsBadDurations() {
        // Both huge values are refused: the first does not fit a long at all, and the second fits
        // as days but overflows once multiplied by 86,400,000 milliseconds.
        for (String bad : new String[]{null, "", "   ", "7", "d", "7x", "7 d", "1d2h", "-5m", "1.5h", "0m",
                "99999999999999999999d", "9999999999999999d"}) {
            assertThrows(IllegalArgumentException.class, () -> TimeUtil.parseDuration(bad), String.valueOf(bad));
        }
    }

    @Test
    void formatsNonZeroUnits() {
        assertEquals("1d 2h", TimeUtil.formatDuration(TimeUtil.parseDuration("26h")));
        assertEquals("45m", TimeUtil.formatDuration(TimeUtil.parseDuration("45m")));
        // 10,999 ms loses its 999 ms remainder and prints as 10s.
        assertEquals("10s", TimeUtil.formatDuration(10_999L));
        assertEquals("14d", TimeUtil.formatDuration(TimeUtil.parseDuration("2w")));
        // 3,601,000 ms is one hour and one second; the zero minutes are skipped.
        assertEquals("1h 1s", TimeUtil.formatDuration(3_601_000L));
        assertEquals("0s", TimeUtil.formatDuration(999L));
        // Both less than a second and negative values print as 0s.
        assertEquals("0s", TimeUtil.formatDuration(-5_000L));
    }

    @Test
    void formatsDateInServerZone() {
        // The 59 seconds are dropped because the format stops at minutes.
        long millis = LocalDateTime.of(2024, 3, 5, 7, 9, 59)
                .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        assertEquals("2024-03-05 07:09", TimeUtil.formatDate(millis));
    }
}
