/*
 * Stand-in for the ECG SDK's static-measurement callback (com.telmevia.sdk.ecg), which no
 * reachable registry serves.
 */
package com.telmevia.sdk.ecg.biz;

import com.telmevia.sdk.ecg.bean.EcgBean;

public interface StaticEcgCallback {
    void onStartMeasure(long time);

    void onEcgData(int count, float[] ecgDatas);

    void onNoEcgData(int seq, int battery, int isLeadOff, int heartRate, int measureTime);

    void onStopMeasure();

    void onMeasureState(int state);

    void onVersion(String bpmVersion);

    void onSendCMD(byte[] cmdData);

    void onDone(EcgBean bean);
}
