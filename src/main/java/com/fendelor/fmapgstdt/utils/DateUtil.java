/*
 * Formats today's date as eight digits, year then month then day, in the device's default time
 * zone.
 */
package com.fendelor.fmapgstdt.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期
 */
public class DateUtil {

    /** 当天日期 yyyyMMdd */
    public static String getCurDateStrNoTime() {
        // A new formatter is made on each call, so no formatter state is shared between callers.
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
