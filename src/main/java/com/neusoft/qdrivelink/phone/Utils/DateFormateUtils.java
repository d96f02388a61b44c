/*
 * Formats call dates for display. A date on today's calendar day shows as "HH:mm:ss" and any other
 * date as "yyyy/MM/dd". uniformDay swaps a date text for the matching weekday text from
 * ContactsCallLogHelper.recentDays.
 */
package com.neusoft.qdrivelink.phone.Utils;

import com.neusoft.qdrivelink.phone.ContactsCallLogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormateUtils {
    public static String getCallDate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss");
        String dateString = dateFormat.format(date);
        // Today is decided by comparing the formatted date strings in the default time zone, so
        // the time of day plays no part.
        if (getCurrDay2(dateString)) {
            dateString = dateFormat1.format(date);
        }
        return dateString;
    }

    static boolean getCurrDay2(String day) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        String dateString = dateFormat.format(date);
        return dateString.equals(day);
    }


    /**
     * Text with no match is returned unchanged; recentDays must be filled before this runs.
     */
    static String uniformDay(String day) {
        ContactsCallLogHelper.RecentDay rdays[] = ContactsCallLogHelper.recentDays;
        for (ContactsCallLogHelper.RecentDay rd : rdays) {
            if (day.equals(rd.dateText)) return rd.weekdayText;
        }
        return day;
    }
}
