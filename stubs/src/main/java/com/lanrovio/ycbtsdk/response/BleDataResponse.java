/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 */
package com.lanrovio.ycbtsdk.response;

import java.util.HashMap;

public interface BleDataResponse {
    void onDataResponse(int code, float ratio, HashMap resultMap);
}
