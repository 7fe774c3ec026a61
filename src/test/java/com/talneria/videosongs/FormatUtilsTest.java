/*
 * Checks FormatUtils' cut-down counts and its local-zone date parsing.
 */
package com.talneria.videosongs;

import static org.junit.Assert.assertEquals;

import com.talneria.videosongs.utils.FormatUtils;

import org.junit.Test;

import java.util.Calendar;

public class FormatUtilsTest {

    @Test
    public void countsAboveAThousandTakeAUnitCutToOneDecimal() {
        assertEquals("999", FormatUtils.formatCount(999));
        assertEquals("1K", FormatUtils.formatCount(1000));
        assertEquals("1.5K", FormatUtils.formatCount(1550));
        // log10(999999) is just under 6, so the unit is K: 999.999 cut down gives 999.9K, not
        // 1000K.
        assertEquals("999.9K", FormatUtils.formatCount(999999));
        assertEquals("2M", FormatUtils.formatCount(2000000));
    }

    @Test
    public void datesParseInTheLocalZoneAndBadOnesGiveZero() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, 10, 20, 15, 0);
        // Calendar and the parser both use the default zone, so both sides name the same instant.
        assertEquals(calendar.getTimeInMillis(), FormatUtils.parseDateMillis("2026-12-10 20:15:00"));
        assertEquals(0, FormatUtils.parseDateMillis("yesterday"));
        // Null makes parse throw NullPointerException, which is caught and gives 0.
        assertEquals(0, FormatUtils.parseDateMillis(null));
    }
}
