/*
 * Callback that receives the current time text and date text together.
 */
package com.neusoft.qdrivelink.mainpage.inter;

public interface TimeRecordListener {
    void updateTimeAndDate(CharSequence stime, CharSequence sdate);
}
