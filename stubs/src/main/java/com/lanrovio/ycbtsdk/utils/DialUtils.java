/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * Custom watch dials: no job of the program reaches them; the listener is told it failed.
 */
package com.lanrovio.ycbtsdk.utils;

import android.content.Context;

public class DialUtils {
    public interface DialProgressListener {
        void onProgress(int code, float progress);
    }

    private static final DialUtils instance = new DialUtils();

    public static DialUtils getInstance() {
        return instance;
    }

    public void setDialCustomize(Context context, String path, String font, int size, String color, int dialMode, int style, int maxLength, int dateFormat, boolean isDayFormat, DialProgressListener listener) {
        if (listener != null) listener.onProgress(-1, 0);
    }
}
