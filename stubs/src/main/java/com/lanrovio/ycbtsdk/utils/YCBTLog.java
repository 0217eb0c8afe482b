/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 */
package com.lanrovio.ycbtsdk.utils;

import android.util.Log;

public class YCBTLog {
    public static void e(String msg) {
        Log.e("YCBT", msg);
    }
}
