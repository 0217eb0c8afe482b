/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * The static client facade: it hands each call to YCBTSupport.
 */
package com.lanrovio.ycbtsdk;

import com.lanrovio.ycbtsdk.response.BleDataResponse;

public class YCBTClient {

    public static int getChipScheme() {
        return YCBTSupport.getChipScheme();
    }

    public static void getChipScheme(BleDataResponse response) {
        YCBTSupport.getInstance().getChipScheme(response);
    }

    public static void otaUIFileInfo(int datLen, int crc16, int centerMode, int flash, int splitLength, BleDataResponse response) {
        YCBTSupport.getInstance().otaUIFileInfo(datLen, crc16, centerMode, flash, splitLength, response);
    }
}
