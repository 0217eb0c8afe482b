/*
 * Stand-in for the band SDK (com.lanrovio.ycbtsdk) that the vendored YCBTSupport calls, which no
 * reachable registry serves. The command queue: each queued command is framed as YCBTSupport.check
 * reads a frame (the data type's two bytes, the little-endian frame length, the payload, the CRC-16
 * of the payload high byte first), written through the registered sender in MTU-sized chunks, one
 * command at a time; received bytes are gathered into frames and checked. A real-time frame (first
 * byte 0x06) reaches the real-time listeners (an ECG frame the ECG listeners too) with its fields
 * computed from the payload; a frame of the pending command's type ends it: its first payload byte
 * is the result code, any further bytes are records of 8 bytes (little-endian seconds since
 * 2000-01-01, then four values) handed on as the map's "data".
 */
package com.lanrovio.ycbtsdk.support;

import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.core.YCSendBean;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleDeviceToAppDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;
import com.lanrovio.ycbtsdk.support.core.SupportSender;
import com.lanrovio.ycbtsdk.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class YCBTSupportManagerWrapper {
    private static final UUID SERVICE = UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5");
    private static final UUID WRITE = UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5");
    /** First byte of the frames the band sends of itself: real-time data. */
    private static final int REAL_DATA = 0x06;
    /** Data type of a real-time ECG frame. */
    private static final int ECG = 0x0605;

    private final LinkedList<YCSendBean> queue = new LinkedList<>();
    private final List<BleRealDataResponse> realListeners = new CopyOnWriteArrayList<>();
    private final List<BleRealECGResponse> ecgListeners = new CopyOnWriteArrayList<>();
    private final List<BleDeviceToAppDataResponse> deviceToAppListeners = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private SupportSender sender;
    private YCSendBean pending;
    private boolean connected;
    private int mtu = 20;

    public void registerSender(SupportSender sender) {
        this.sender = sender;
    }

    public void registerRealDataListener(BleRealDataResponse listener) {
        if (listener != null && !realListeners.contains(listener)) realListeners.add(listener);
    }

    public void registerEcgDataListener(BleRealECGResponse listener) {
        if (listener != null && !ecgListeners.contains(listener)) ecgListeners.add(listener);
    }

    public void registerDeviceToAppListener(BleDeviceToAppDataResponse listener) {
        if (listener != null && !deviceToAppListeners.contains(listener)) deviceToAppListeners.add(listener);
    }

    public synchronized void updateConnectState(boolean isConnected) {
        connected = isConnected;
        if (!connected) {
            queue.clear();
            pending = null;
            received.reset();
        } else {
            sendNext();
        }
    }

    public synchronized void updateMtu(int mtuSize) {
        if (mtuSize > 0) mtu = mtuSize;
    }

    public synchronized void commandEnqueue(YCSendBean bean) {
        queue.add(bean);
        sendNext();
    }

    private static byte[] frame(int dataType, byte[] payload) {
        int length = payload.length + 6;
        byte[] frame = new byte[length];
        frame[0] = (byte) (dataType >> 8);
        frame[1] = (byte) dataType;
        frame[2] = (byte) length;
        frame[3] = (byte) (length >> 8);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int crc = ByteUtil.crc16_compute(payload, payload.length);
        frame[length - 2] = (byte) (crc >> 8);
        frame[length - 1] = (byte) crc;
        return frame;
    }

    private void sendNext() {
        if (pending != null || !connected || sender == null || queue.isEmpty()) return;
        YCSendBean bean = queue.poll();
        byte[] frame = frame(bean.dataType, bean.data == null ? new byte[0] : bean.data);
        if (bean.isResponseData != 0) pending = bean;
        for (int start = 0; start < frame.length; start += mtu) {
            sender.sendData(SERVICE, WRITE, Arrays.copyOfRange(frame, start, Math.min(frame.length, start + mtu)));
        }
        if (pending == null) {
            if (bean.dataResponse != null) bean.dataResponse.onDataResponse(0, 0, null);
            sendNext();
        }
    }

    public void onReceiveData(byte[] data, UUID uuid) {
        byte[] frame;
        synchronized (this) {
            received.write(data, 0, data.length);
            byte[] all = received.toByteArray();
            if (all.length < 4) return;
            int length = (all[2] & 0xFF) | ((all[3] & 0xFF) << 8);
            if (length < 6) {
                received.reset();
                return;
            }
            if (all.length < length) return;
            frame = Arrays.copyOf(all, length);
            received.reset();
            received.write(all, length, all.length - length);
        }
        handle(frame);
    }

    private void handle(byte[] frame) {
        if (!YCBTSupport.getInstance().check(frame)) return;
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length - 2);
        int dataType = ((frame[0] & 0xFF) << 8) | (frame[1] & 0xFF);
        if (dataType >> 8 == REAL_DATA) {
            HashMap map = realData(dataType, payload);
            for (BleRealDataResponse listener : realListeners) listener.onRealDataResponse(dataType, map);
            if (dataType == ECG) {
                for (BleRealECGResponse listener : ecgListeners) listener.onRealECGResponse(dataType, map);
            }
            return;
        }
        BleDataResponse callback;
        synchronized (this) {
            if (pending == null || pending.dataType != dataType) return;
            callback = pending.dataResponse;
            pending = null;
        }
        int code = payload.length > 0 ? payload[0] : 0;
        if (callback != null) callback.onDataResponse(code, 0, payload.length > 1 ? records(payload) : null);
        synchronized (this) {
            sendNext();
        }
    }

    private static int u16(byte[] bytes, int at) {
        return (bytes[at] & 0xFF) | ((bytes[at + 1] & 0xFF) << 8);
    }

    private static HashMap records(byte[] payload) {
        List<HashMap> records = new ArrayList<>();
        for (int at = 1; at + 8 <= payload.length; at += 8) {
            HashMap record = new HashMap();
            long seconds = (u16(payload, at) | ((long) u16(payload, at + 2) << 16)) + YCBTSupport.SecFrom30Year;
            record.put("startTime", seconds * 1000);
            record.put("values", List.of(payload[at + 4] & 0xFF, payload[at + 5] & 0xFF, payload[at + 6] & 0xFF, payload[at + 7] & 0xFF));
            records.add(record);
        }
        HashMap map = new HashMap();
        map.put("data", records);
        return map;
    }

    /**
     * The fields of a real-time frame: steps, distance and calories (0x0600, 2 bytes each); heart
     * rate (0x0601); SpO2 (0x0602); systolic, diastolic and heart rate (0x0603); ECG samples
     * (0x0605, signed 2 bytes each); temperature as integer and tenths (0x060A); HRV (0x06F0); RR
     * interval (0x06F1, 2 bytes).
     */
    private static HashMap realData(int dataType, byte[] payload) {
        HashMap map = new HashMap();
        switch (dataType) {
            case 0x0600:
                map.put("sportStep", u16(payload, 0));
                map.put("sportDistance", u16(payload, 2));
                map.put("sportCalorie", u16(payload, 4));
                break;
            case 0x0601:
                map.put("heartValue", payload[0] & 0xFF);
                break;
            case 0x0602:
                map.put("bloodOxygenValue", payload[0] & 0xFF);
                break;
            case 0x0603:
                map.put("bloodSBP", payload[0] & 0xFF);
                map.put("bloodDBP", payload[1] & 0xFF);
                map.put("heartValue", payload[2] & 0xFF);
                break;
            case ECG: {
                List<Integer> samples = new ArrayList<>();
                for (int at = 0; at + 1 < payload.length; at += 2) {
                    samples.add((int) (short) u16(payload, at));
                }
                map.put("data", samples);
                break;
            }
            case 0x060A:
                map.put("tempInteger", payload[0] & 0xFF);
                map.put("tempFloat", payload[1] & 0xFF);
                break;
            case 0x06F0:
                map.put("data", (float) (payload[0] & 0xFF));
                break;
            case 0x06F1:
                map.put("data", (float) u16(payload, 0));
                break;
            default:
                map.put("data", payload);
        }
        return map;
    }
}
