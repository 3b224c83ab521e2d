package com.belvarel.medical.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** "How long ago" as the sync screen, the mood list and the articles show it. */
@RunWith(RobolectricTestRunner.class)
public class FuzzyDateFormatterTest {

    private static Calendar at(int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(2024, Calendar.MARCH, day, hour, minute);
        return cal;
    }

    @Test
    public void countsMinutesHoursAndCalendarDays() {
        FuzzyDateFormatter formatter = new FuzzyDateFormatter(at(10, 0, 30), RuntimeEnvironment.getApplication());
        assertEquals("just now", formatter.timeAgo(at(10, 0, 30)));
        assertEquals("20 minutes ago", formatter.timeAgo(at(10, 0, 10)));
        // Two and a half hours ago, but before midnight: yesterday.
        assertEquals("yesterday", formatter.timeAgo(at(9, 22, 0)));
        assertEquals("3 days ago", formatter.timeAgo(at(7, 12, 0)));

        FuzzyDateFormatter evening = new FuzzyDateFormatter(at(10, 21, 0), RuntimeEnvironment.getApplication());
        assertEquals("5 hours ago", evening.timeAgo(at(10, 15, 30)));
    }
}
