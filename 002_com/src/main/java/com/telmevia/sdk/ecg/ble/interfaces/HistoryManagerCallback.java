/*
 * Receives progress counts while data arrives, the finished EcgBean, and command bytes to send.
 */
package com.telmevia.sdk.ecg.ble.interfaces;

import com.telmevia.sdk.ecg.bean.EcgBean;

public interface HistoryManagerCallback {
    void onReceiving(int tag, String type, String data, int cnt, int total);

    void onDone(EcgBean ecgBean);

    void onSendCMD(byte[] data);
}
