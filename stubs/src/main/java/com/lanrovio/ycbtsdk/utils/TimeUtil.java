/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The band's time: seconds since 2000-01-01 in local time, 4 bytes little-endian, then the weekday
 * (0 is Monday).
 */
package com.lanrovio.ycbtsdk.utils;

import com.lanrovio.ycbtsdk.YCBTSupport;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtil {

    public static byte[] makeBleTime() {
        return makeBleTime(System.currentTimeMillis() / 1000);
    }

    public static byte[] makeBleTime(long zeroTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(zeroTime * 1000);
        long local = zeroTime + TimeZone.getDefault().getOffset(zeroTime * 1000) / 1000 - YCBTSupport.SecFrom30Year;
        int weekday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        return new byte[]{(byte) local, (byte) (local >> 8), (byte) (local >> 16), (byte) (local >> 24), (byte) weekday};
    }
}
