/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * Holds the dial file that a dial download sends in blocks.
 */
package com.lanrovio.ycbtsdk.core;

public class YCBTClientImpl {
    private static byte[] watchDialDownloadData;

    public static void setWatchDialDownloadData(byte[] data) {
        watchDialDownloadData = data;
    }
}
