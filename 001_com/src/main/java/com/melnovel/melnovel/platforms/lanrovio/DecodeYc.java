/*
 * Connects a BLE SDK (YCBTSupport) to the app's Notify stream through one shared instance.
 * onReceive records the sending BleDevice and passes the raw bytes and characteristic UUID to
 * YCBTSupport. The SDK response callbacks implemented here then build NotifyResp objects tagged
 * with that recorded device and push them through Notify.getSingle().onNext. Because device is a
 * single field, each callback is attributed to whichever device most recently passed through
 * onReceive. Data and real-time responses are translated, while the ECG and AI diagnosis callbacks
 * publish nothing.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.bean.AIDataBean;
import com.lanrovio.ycbtsdk.response.BleAIDiagnosisResponse;
import com.lanrovio.ycbtsdk.response.BleDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealDataResponse;
import com.lanrovio.ycbtsdk.response.BleRealECGResponse;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class DecodeYc implements BleDataResponse,
        BleRealDataResponse,
        BleRealECGResponse,
        BleAIDiagnosisResponse {
    /**
     * The private constructor below makes this the only instance, so every device shares it and
     * its device field.
     */
    public static final DecodeYc INSTANCE = new DecodeYc();
    public BleDevice device;

    /**
     * Sets device before handing value to the SDK, because the response callbacks read the device
     * stored here.
     */
    public final void onReceive(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.device = device;
        YCBTSupport.getInstance().onReceiveData(value, characteristic.getUuid());
    }

    private DecodeYc() {
    }

    @Override
    public final void onDataResponse(int state, float percent, HashMap map) {
        // A non-zero state is an error: it is looked up in ErrorYc.alpha, falls back to
        // ErrorObj.noFound, and is published as a CmdType.error deviceData notice.
        if (state != 0) {
            ErrorObj error = (ErrorObj) ErrorYc.alpha.getOrDefault(state, ErrorObj.noFound);
            NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData(device, new byte[0], CmdType.error, error.toMap());
            Notify.getSingle().onNext(new NotifyResp(true, "获取成功", NotifyType.deviceData, notify));
        } else {
            if (map != null) {
                // A missing "data" key yields an empty list, so a history notice with Check code
                // 243 and NotifyType.testHistory is still published.
                List hide = (List) map.getOrDefault("data", Collections.emptyList());

                List lists = hide;

                NotifyResp.BleHistoryData historyData = new NotifyResp.BleHistoryData(device, new Check("历史记录", 243), lists);
                NotifyResp nota = new NotifyResp(true, "获取成功", NotifyType.testHistory, historyData);
                Notify.getSingle().onNext(nota);
            } else {
                // With state 0 but no map, the entry stored under key 0 (or noFound) is sent as a
                // message notice.
                ErrorObj error = (ErrorObj) ErrorYc.alpha.getOrDefault(0, ErrorObj.noFound);
                NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData(device, new byte[0], CmdType.message, error);
                Notify.getSingle().onNext(new NotifyResp(true, "获取成功", NotifyType.deviceData, notify));
            }
        }
    }

    @Override
    public final void onRealDataResponse(final int realDataType, HashMap map) {
        // Null maps are dropped; each known type then fills parms, and unknown types return
        // without notifying.
        if (map == null) return ;
        HashMap parms = new HashMap();
        // Types that never switch to countDown are published as plain message notices.
        CmdType type = CmdType.message;
        if (realDataType == 1546) {
            // Temperature arrives as two integers joined with a dot: tempInteger 36 and tempFloat
            // 5 give "36.5", and tempFloat 12 would give "36.12".
            int tempInteger = (Integer) map.get("tempInteger");
            int tempFloat = (Integer) map.get("tempFloat");
            parms.put("temp", "" + tempInteger + '.' + tempFloat);
            parms.put("checkCode", "241");
            parms.put("check", "动态体温");
            type = CmdType.countDown;
        } else if (realDataType == 1541) {
            List<Integer> nowECGData = (List<Integer>) map.get("data");
            // Each sample is divided by 100, formatted to two places and comma-joined, so [123,
            // -5] gives "1.23,-0.05"; String.format uses the default locale for the decimal mark.
            parms.put("ecgData", String.join(
                    ",",
                    nowECGData.stream().map(integer1 -> {
                        Double d = integer1 / 100.0;
                        return String.format("%.2f", d);
                    }).collect(Collectors.toList())
            ));
            type = CmdType.countDown;
        } else if (realDataType == 1776) {
            // When the value is missing or zero, parms stays empty but the empty message notice
            // below is still sent; otherwise the float is truncated, so 72.9 becomes 72.
            if (map.get("data") != null && (float) map.get("data") != 0) {
                parms.put("hrv", (int) (float) map.get("data"));
            }
        } else if (realDataType == 1777) {
            parms.put("rr", (Float) map.get("data"));
        } else if (realDataType == 1539) {
            String sBP = map.get("bloodSBP").toString();
            String dBP = map.get("bloodDBP").toString();
            String hrV = map.get("heartValue").toString();
            parms.put("heartRate", hrV);
            parms.put("diastolic", dBP);
            parms.put("systolic", sBP);
        } else if (realDataType == 1537) {
            Object hrV = map.get("heartValue");
            // Stored as the raw object under the same "hrv" key that type 1776 uses.
            parms.put("hrv", hrV);
        } else if (realDataType == 1538) {
            Integer val = (Integer) map.get("bloodOxygenValue");
            parms.put("spoz", val);
            type = CmdType.countDown;
        } else if (realDataType == 1536) {
            // An empty map still reaches the publish step, as an empty message notice.
            if (map.size() > 0) {
                parms.putAll(map);
                type = CmdType.countDown;
            }
        } else {
            return ;
        }
        // Every handled type ends here, with no raw bytes attached.
        NotifyResp.BleNotifyData notify = new NotifyResp.BleNotifyData(device, new byte[0], type, parms);
        Notify.getSingle().onNext(new NotifyResp(true, "获取成功", NotifyType.deviceData, notify));
    }

    @Override
    public final void onRealECGResponse(int ecgFloatArray, HashMap map) {
        map.toString();
    }

    @Override
    public final void onAIDiagnosisResponse(AIDataBean bean) {
    }

}
