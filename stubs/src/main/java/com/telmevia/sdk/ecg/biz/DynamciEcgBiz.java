/*
 * Stand-in for the ECG SDK's dynamic (long) measurement (com.telmevia.sdk.ecg), which no reachable
 * registry serves. Its own plain frames: A5 21 mode starts a recording, A5 22 asks for the
 * recorded history, A5 23 closes; from the device A5 30 progress(2) rr(2) reports the transfer,
 * A5 31 heartRate ends it with the record's file, named after the device and ending in .z, and
 * A5 32 n says n cached records were cleared.
 */
package com.telmevia.sdk.ecg.biz;

import com.telmevia.sdk.ecg.bean.EcgBean;

public class DynamciEcgBiz {
    private static int measureMode;

    private final String deviceInfo;
    private final DynamicEcgCallback callback;

    public DynamciEcgBiz(String deviceInfo, DynamicEcgCallback callback) {
        this.deviceInfo = deviceInfo;
        this.callback = callback;
    }

    public static void setMeasureMode(int mode) {
        measureMode = mode;
    }

    public byte[] startMeasure() {
        return new byte[]{(byte) 0xA5, 0x21, (byte) measureMode};
    }

    public void startReceiveHistory() {
        callback.onSendCMD(new byte[]{(byte) 0xA5, 0x22});
    }

    public void closeConnect() {
        callback.onSendCMD(new byte[]{(byte) 0xA5, 0x23});
    }

    public void onNotify(byte[] packet) {
        if (packet == null || packet.length < 3 || (packet[0] & 0xFF) != 0xA5) return;
        switch (packet[1]) {
            case 0x30:
                if (packet.length < 6) return;
                int progress = ((packet[2] & 0xFF) << 8) | (packet[3] & 0xFF);
                int rr = ((packet[4] & 0xFF) << 8) | (packet[5] & 0xFF);
                callback.onReceiving(0, deviceInfo.trim(), String.valueOf(progress), progress, rr);
                break;
            case 0x31:
                callback.onDone(new EcgBean(null, packet[2] & 0xFF, null, deviceInfo.trim() + ".z"));
                break;
            case 0x32:
                callback.onCacheClear((packet[2] & 0xFF) + " records cleared");
                break;
            default:
                break;
        }
    }
}
