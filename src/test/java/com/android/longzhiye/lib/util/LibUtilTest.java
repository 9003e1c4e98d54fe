/*
 * Tests three helpers from the util package under Robolectric: JSONUtil mapping a JSON array into
 * RecommendModel objects, ValidateUtil's mobile-number and blank checks, and DateUtil's
 * relative-time wording. Each test builds its inputs inline and compares them with literal
 * expected strings. The DateUtil cases are computed from the current clock and the default time
 * zone, so their inputs change from run to run.
 */
package com.android.longzhiye.lib.util;

import com.garrolia.mgcommunity.model.RecommendModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LibUtilTest {

    @Test
    public void jsonUtilFillsModelsWithNestedListsOfInnerClassItems() {
        // The input mixes a numeric id, a nested string array, lists of option and comment objects
        // and an extra unknown key. The assertions below show that numbers land in String fields,
        // that a JSON array lands in a String field as its raw text, and that the unknown key does
        // not stop parsing.
        String json = "[{\"id\":7,\"content\":\"投票\",\"pic_list\":[\"a.png\"],"
                + "\"options\":[{\"id\":\"1\",\"option\":\"A\",\"vote_num\":3},{\"id\":\"2\",\"option\":\"B\",\"vote_num\":0}],"
                + "\"comment\":[{\"id\":\"9\",\"comment\":\"好\",\"updated_at\":\"1700000000\"}],\"unknown\":1}]";
        List<RecommendModel> list = JSONUtil.jsonToBeanList(json, RecommendModel.class);

        RecommendModel post = list.get(0);
        assertEquals("7", post.id);
        assertEquals("[\"a.png\"]", post.pic_list);
        assertEquals(2, post.options.size());
        assertEquals("B", post.options.get(1).option);
        assertEquals("3", post.options.get(0).vote_num);
        // updated_at arrives as the quoted string "1700000000" yet compares equal to an int, so
        // the mapper converts quoted digits into the field's numeric type.
        assertEquals(1700000000, post.comment.get(0).updated_at);
        assertTrue(list instanceof java.util.ArrayList);

        // Malformed text gives null rather than an exception, and an object where the list call
        // expects an array also gives null.
        assertNull(JSONUtil.jsonToBean("not json", RecommendModel.class));
        assertNull(JSONUtil.jsonToBeanList("{}", RecommendModel.class));
    }

    @Test
    public void validateUtilAcceptsOnlyElevenDigitMobileNumbers() {
        // The first case is eleven digits starting with 1. The rejected cases are one digit short,
        // a leading 2, a trailing letter, and null.
        assertTrue(ValidateUtil.isMobilePhoneNumber("13812345678"));
        assertFalse(ValidateUtil.isMobilePhoneNumber("1381234567"));
        assertFalse(ValidateUtil.isMobilePhoneNumber("23812345678"));
        assertFalse(ValidateUtil.isMobilePhoneNumber("1381234567a"));
        assertFalse(ValidateUtil.isMobilePhoneNumber(null));
        // strIsNull treats a blank string and the literal text "null" as empty, but not ordinary
        // digits.
        assertTrue(ValidateUtil.strIsNull(" "));
        assertTrue(ValidateUtil.strIsNull("null"));
        assertFalse(ValidateUtil.strIsNull("12"));
    }

    /**
     * Turns a millisecond age into the epoch-seconds string that DateUtil.getStrTime takes. For
     * example, 10000 ms ago with now at 1700000010000 gives "1700000000".
     */
    private static String secondsAgo(long ms) {
        return String.valueOf((System.currentTimeMillis() - ms) / 1000);
    }

    @Test
    public void dateUtilGivesRelativeTimes() {
        // Midnight today anchors the day-based cases, so they name the same calendar days whatever
        // hour the test runs at.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long hour = 3600 * 1000L;
        // lastNight is 23:00 yesterday. threeDaysAgo is midnight minus 49 hours, which is 23:00
        // three calendar days back.
        String lastNight = String.valueOf((midnight.getTimeInMillis() - hour) / 1000);
        String threeDaysAgo = String.valueOf((midnight.getTimeInMillis() - 2 * 24 * hour - hour) / 1000);

        assertEquals("刚刚", DateUtil.friendlyTime(DateUtil.getStrTime(secondsAgo(10 * 1000L))));
        // With the extra 500 ms, the truncating division in secondsAgo leaves an age between 300.5
        // and 301.5 seconds, clear of the five-minute boundary.
        assertEquals("5分钟前", DateUtil.friendlyTime(DateUtil.getStrTime(secondsAgo(5 * 60 * 1000L + 500))));
        assertEquals("昨天", DateUtil.friendlyTime(DateUtil.getStrTime(lastNight)));
        assertEquals("3天前", DateUtil.friendlyTime(DateUtil.getStrTime(threeDaysAgo)));
        // A full date-time string that is far from recent comes back as its date part only.
        assertEquals("2016-03-05", DateUtil.friendlyTime("2016-03-05 10:00:00"));
        // A null timestamp passes through getStrTime and friendlyTime to an empty string.
        assertEquals("", DateUtil.friendlyTime(DateUtil.getStrTime(null)));
        // GregorianCalendar months are zero-based, so month 2 is March and the month-day output is
        // "03-05".
        assertEquals("03-05", DateUtil.getStrTimemonth(String.valueOf(new java.util.GregorianCalendar(2016, 2, 5, 12, 0).getTimeInMillis() / 1000)));
    }
}
