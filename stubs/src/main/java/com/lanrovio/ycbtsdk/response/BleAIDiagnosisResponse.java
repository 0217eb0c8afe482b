/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves.
 */
package com.lanrovio.ycbtsdk.response;

import com.lanrovio.ycbtsdk.bean.AIDataBean;

public interface BleAIDiagnosisResponse {
    void onAIDiagnosisResponse(AIDataBean aiDataBean);
}
