/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The SDK's stored settings: the chip scheme the band last reported.
 */
package com.lanrovio.ycbtsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("ycbt", Context.MODE_PRIVATE);
    }

    public static int getChipScheme() {
        return preferences == null ? 0 : preferences.getInt("chipScheme", 0);
    }
}
