/*
 * Bridges an ECG SDK to the app's notification stream through one shared instance that receives
 * both static and dynamic measurement callbacks. Each SDK callback that carries data builds a map
 * of mostly string values, tags it with the same check and checkCode pair, and publishes it
 * through Notify as deviceData with an empty byte payload. The device field and the stopped flag
 * are shared state that the caller must set: the device must be in place before the SDK sends
 * commands or before dynamicBiz() reads advertisement data. The dynamic SDK object is built on
 * demand from manufacturer data and dropped when a dynamic transfer finishes.
 */
package com.melnovel.melnovel.platforms.hlw;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.DeviceDataCallback;
import com.telmevia.sdk.ecg.SDKInit;
import com.telmevia.sdk.ecg.bean.EcgBean;
import com.telmevia.sdk.ecg.biz.DynamciEcgBiz;
import com.telmevia.sdk.ecg.biz.DynamicEcgCallback;
import com.telmevia.sdk.ecg.biz.StaticEcgBiz;
import com.telmevia.sdk.ecg.biz.StaticEcgCallback;

import java.util.HashMap;

import com.melnovel.melnovel.core.interfaces.ResultCallback;

import com.melnovel.melnovel.core.abstracts.BleCommand;

public class DecodeHlw extends BleCommand implements StaticEcgCallback, DynamicEcgCallback {
    /**
     * Created when the class loads, so the constructor's SDK setup runs once and every user of
     * engine shares its device, flags and SDK objects.
     */
    public static final DecodeHlw engine = new DecodeHlw();
    public final CmdType cmdType = CmdType.unknown;
    /**
     * Nothing in this class puts entries into this map, so execute hands back whatever other code
     * has placed in it.
     */
    public final HashMap<String, Object> data = new HashMap<>();
    /**
     * Target of onSendCMD and the source of advertisement data for dynamicBiz(); a null device
     * makes those calls throw.
     */
    public BleDevice device;

    public final StaticEcgBiz staticBiz;

    /**
     * Left null until dynamicBiz() builds it, and set back to null in onDone once a dynamic
     * transfer ends.
     */
    public DynamciEcgBiz dynamicBiz;

    /**
     * While true, the data callbacks return without publishing; onSendCMD and onMeasureState still
     * run.
     */
    public boolean stopped = false;

    /**
     * Holds the last state reported by the SDK; the start command only begins a measurement while
     * it is 0.
     */
    public int measureState;

    /**
     * Runs when engine is created, so Melnovel's singleton and its context must already exist when
     * this class is first used.
     */
    public DecodeHlw() {
        SDKInit.INSTANCE.init(Melnovel.getSingle().getContext());
        // Built here with this object as its callback, so static-measurement events arrive in the
        // methods below.
        staticBiz = new StaticEcgBiz(this);
    }

    @Override
    public CmdType getCmdType() {
        return cmdType;
    }

    /**
     * Casts the callback, so anything that is not a DeviceDataCallback throws ClassCastException.
     */
    @Override
    public void execute(ResultCallback functionCallback) {
        ((DeviceDataCallback) functionCallback).onResult(data);
    }

    /**
     * Builds the dynamic SDK object on first use from the device's manufacturer data and reuses it
     * until onDone clears it.
     */
    public DynamciEcgBiz dynamicBiz() {
        if (dynamicBiz == null) {
            byte[] mac = device.advertisementData.getkCBAdvDataManufacturerData();
            final int ECG_DATA_LENGTH = 15;
            // This check alone is not enough: a 0xFF marker needs 15 bytes after it, so at least
            // 16 bytes must be present.
            if (mac == null || mac.length < ECG_DATA_LENGTH) {
                throw new IllegalArgumentException("Input data is too short");
            }

            // the 15 bytes following the first 0xFF marker
            byte[] ecgData = null;
            // Stops at the first 0xFF byte; with 20 bytes and the marker at index 2, 2 + 1 + 15 =
            // 18 fits, so indices 3 to 17 are copied.
            for (int i = 0; i < mac.length; i++) {
                if ((mac[i] & 0xFF) == 0xFF) {
                    if (i + 1 + ECG_DATA_LENGTH > mac.length) {
                        throw new IllegalArgumentException("Not enough data after 0xFF to extract 15 bytes.");
                    }
                    ecgData = new byte[ECG_DATA_LENGTH];
                    System.arraycopy(mac, i + 1, ecgData, 0, ECG_DATA_LENGTH);
                    break;
                }
            }

            // The 15 bytes are turned into a String with the platform's default charset and given
            // to the SDK along with this object as its callback.
            dynamicBiz = new DynamciEcgBiz(new String(ecgData), this);
        }
        return dynamicBiz;
    }

    @Override
    public void onStartMeasure(long time) {

    }

    @Override
    public void onNoEcgData(int seq, int battery, int isLeadOff, int heartRate, int measureTime) {
        if (stopped) {
            return;
        }

        HashMap<String, Object> temp = new HashMap<>();
        // Numbers are stored as decimal text, for example seq 7 becomes "7".
        temp.put("seq", String.format("%d", seq));
        temp.put("battery", String.format("%d", battery));
        temp.put("isLeadOff", String.format("%d", isLeadOff));
        temp.put("heartRate", String.format("%d", heartRate));
        // measureTime goes in as an int, not as a formatted string like the values above.
        temp.put("measureTime", measureTime);
        temp.put("check", "心电");
        temp.put("checkCode", "7");

        // Published as a message with an empty byte array, since the values travel in the map.
        var k = new NotifyResp.BleNotifyData<>(device, new byte[]{}, CmdType.message, temp);
        Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, k));
    }


    @Override
    public void onVersion(String bpmVersion) {
    }

    @Override
    public void onReceiving(int resource, String recordTime, String hasTime, int progress, int rr) {
        if (stopped) {
            return;
        }

        HashMap<String, Object> temp = new HashMap<>();
        temp.put("message", recordTime);
        temp.put("hasTime", hasTime);
        // Uses integer division, so progress 50 with rr 4 gives "12", and rr 0 throws
        // ArithmeticException.
        temp.put("progress", String.format("%d", progress / rr));
        temp.put("rr", String.format("%d", rr));
        temp.put("suggestion", "请等待接收数据完毕!");
        temp.put("check", "心电");
        temp.put("checkCode", "7");

        var k = new NotifyResp.BleNotifyData<>(device, new byte[]{}, CmdType.callData, temp);
        Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, k));
    }

    @Override
    public void onCacheClear(String msg) {
        if (stopped) {
            return;
        }
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("message", msg);
        temp.put("suggestion", "请等待清理完毕!");
        temp.put("check", "心电");
        temp.put("checkCode", "7");

        var k = new NotifyResp.BleNotifyData<>(device, new byte[]{}, CmdType.message, temp);
        Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, k));
    }

    @Override
    public void onSendCMD(byte[] cmdData) {
        device.send(cmdData, false);
    }

    @Override
    public void onDone(EcgBean bean) {
        if (stopped) {
            return;
        }
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("check", "心电");
        temp.put("checkCode", "7");


        // A null bean means there is no result: the map then carries a "too short" message and
        // asks for a measurement longer than 10 minutes.
        if (bean == null) {
            temp.put("message", "测量时间过短!");
            temp.put("suggestion", "请重新测量!" + " 并保证测量时间大于10 分钟");
        } else {
            // A missing length is reported as "0".
            temp.put("length", bean.getLength() == null ? "0" : bean.getLength());
            temp.put("partWave", "");
            temp.put("heartRate", bean.getHeart());
            if (bean.getWendu() != null && bean.getWendu().length() > 0) {
                // Blank or missing temperature text is skipped; non-numeric text makes
                // Double.valueOf throw NumberFormatException.
                temp.put("temperature", Double.valueOf(bean.getWendu()));
            }
            if (bean.getFilePath() != null) {
                temp.put("filePath", bean.getFilePath());
                // A ".z" file marks the end of a dynamic pull: the connection is closed and the
                // field is cleared, so the next dynamicBiz() call rebuilds from advertisement
                // data.
                if (bean.getFilePath().endsWith(".z")) { // 动态 .z 数据拉取完毕
                    dynamicBiz().closeConnect();
                    dynamicBiz = null;
                }
            }

        }
        var k = new NotifyResp.BleNotifyData<>(device, new byte[]{}, CmdType.result, temp);
        Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, k));
    }

    @Override
    public void onEcgData(int i, float[] ecgDatas) {
        if (stopped) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        // Each sample is written with %f and a comma, so {1.5f, 2f} becomes "1.500000,2.000000,"
        // before the trailing comma is removed; an empty array makes deleteCharAt(-1) throw.
        for (float ecgData : ecgDatas) {
            builder.append(String.format("%f,", ecgData));
        }
        builder.deleteCharAt(builder.length() - 1);

        HashMap<String, Object> temp = new HashMap<>();
        temp.put("ecgData", builder.toString());
        temp.put("countNum", String.format("%d", i));
        temp.put("check", "心电");
        temp.put("checkCode", "7");

        var k = new NotifyResp.BleNotifyData<>(device, new byte[]{}, CmdType.countDown, temp);
        Notify.getSingle().onNext(new NotifyResp<>(true, "获取成功", NotifyType.deviceData, k));
    }

    @Override
    public void onStopMeasure() {

    }

    @Override
    public void onMeasureState(int state) {
        measureState = state;
    }
}
