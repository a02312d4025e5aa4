/*
 * Keeps one lazily created shared instance that formats the current system time as a
 * year/month/day string such as 2024/03/05.
 */
package com.example.iland.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    private static DateUtil mDateUtil;


    public static DateUtil getIntance() {
        if (mDateUtil == null) {
            mDateUtil = new DateUtil();
        }

        return mDateUtil;
    }


    public String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        // The formatter uses the device's default time zone and locale, so the returned date
        // follows local time.
        return formatter.format(curDate);

    }


}
