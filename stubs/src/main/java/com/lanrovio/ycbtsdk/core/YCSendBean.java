/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 * One queued command: its type, group, payload, whether the band answers it, and its callback.
 */
package com.lanrovio.ycbtsdk.core;

import com.lanrovio.ycbtsdk.response.BleDataResponse;

public class YCSendBean {
    public int dataType;
    public int groupType;
    public final byte[] data;
    public final int isResponseData;
    public final BleDataResponse dataResponse;

    public YCSendBean(byte[] data, int isResponseData, BleDataResponse dataResponse) {
        this.data = data;
        this.isResponseData = isResponseData;
        this.dataResponse = dataResponse;
    }
}
