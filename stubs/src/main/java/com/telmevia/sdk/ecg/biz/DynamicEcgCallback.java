/*
 * Stand-in for the ECG SDK's dynamic-measurement callback (com.telmevia.sdk.ecg), which no
 * reachable registry serves.
 */
package com.telmevia.sdk.ecg.biz;

import com.telmevia.sdk.ecg.bean.EcgBean;

public interface DynamicEcgCallback {
    void onReceiving(int resource, String recordTime, String hasTime, int progress, int rr);

    void onCacheClear(String msg);

    void onSendCMD(byte[] cmdData);

    void onDone(EcgBean bean);
}
