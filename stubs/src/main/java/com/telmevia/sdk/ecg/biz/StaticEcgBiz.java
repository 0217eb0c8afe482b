/*
 * Stand-in for the ECG SDK's static measurement (com.telmevia.sdk.ecg), which no reachable
 * registry serves. Its own plain frames: A5 01 len(2, big-endian seconds) starts, A5 02 stops; from
 * the device A5 10 seq n int16... carries n ECG samples (big-endian, in µV), A5 11 seq battery
 * leadOff heartRate time(2) a frame without ECG, A5 12 heartRate ends the measurement.
 */
package com.telmevia.sdk.ecg.biz;

import com.telmevia.sdk.ecg.bean.EcgBean;

public class StaticEcgBiz {
    private static int length;

    private final StaticEcgCallback callback;
    private int seconds;

    public StaticEcgBiz(StaticEcgCallback callback) {
        this.callback = callback;
    }

    public static void setLength(int seconds) {
        length = seconds;
    }

    public byte[] startMeasure() {
        seconds = length;
        callback.onMeasureState(1);
        callback.onStartMeasure(System.currentTimeMillis());
        return new byte[]{(byte) 0xA5, 0x01, (byte) (seconds >> 8), (byte) seconds};
    }

    public byte[] stopMeasure() {
        callback.onMeasureState(0);
        callback.onStopMeasure();
        return new byte[]{(byte) 0xA5, 0x02};
    }

    public void onNotify(byte[] packet) {
        if (packet == null || packet.length < 3 || (packet[0] & 0xFF) != 0xA5) return;
        int seq = packet[2] & 0xFF;
        switch (packet[1]) {
            case 0x10: {
                int n = packet.length > 3 ? packet[3] & 0xFF : 0;
                if (packet.length < 4 + 2 * n) return;
                float[] samples = new float[n];
                for (int i = 0; i < n; i++) {
                    samples[i] = (short) (((packet[4 + 2 * i] & 0xFF) << 8) | (packet[5 + 2 * i] & 0xFF)) / 1000f;
                }
                callback.onEcgData(seq, samples);
                break;
            }
            case 0x11:
                if (packet.length < 8) return;
                callback.onNoEcgData(seq, packet[3] & 0xFF, packet[4] & 0xFF, packet[5] & 0xFF, ((packet[6] & 0xFF) << 8) | (packet[7] & 0xFF));
                break;
            case 0x12:
                callback.onMeasureState(0);
                callback.onDone(new EcgBean(String.valueOf(seconds), seq, null, null));
                break;
            default:
                break;
        }
    }
}
