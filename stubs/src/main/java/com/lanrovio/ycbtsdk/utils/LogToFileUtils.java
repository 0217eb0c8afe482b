/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * Logging to a file is not kept here.
 */
package com.lanrovio.ycbtsdk.utils;

import android.content.Context;

public class LogToFileUtils {
    public static void init(Context context) {
    }
}
