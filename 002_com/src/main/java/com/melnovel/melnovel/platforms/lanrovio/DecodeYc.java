/*
 * Turns the SDK's parsed replies into Notify events for the app. Raw BLE bytes enter through
 * receive, which records the sending device and hands the bytes to YCBTSupport. The SDK then calls
 * back onDataResponse for command replies and onRealDataResponse for live readings, because CmdsYc
 * and PlatformYc register this singleton as its listener. Both callbacks tag each event they
 * publish with the device from the latest receive call. They report a success flag of true even
 * when the payload is an error.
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

public class DecodeYc implements BleDataResponse, BleRealDataResponse, BleRealECGResponse, BleAIDiagnosisResponse {

    public static final DecodeYc INSTANCE = new DecodeYc();
    /**
     * Holds whichever device last called receive, so with several devices linked, replies are
     * tagged with the most recent sender.
     */
    public BleDevice device;

    private DecodeYc() {
    }

    /**
     * The device is stored before the bytes go to the SDK, so replies the SDK parses from this
     * data see the right device in this.device.
     */
    public final void receive(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.device = device;
        YCBTSupport.getInstance().onReceiveData(value, characteristic.getUuid());
    }

    @Override
    public final void onDataResponse(int code, float ratio, HashMap resultMap) {
        // A non-zero code is looked up in ErrorYc.errors, with ErrorObj.noFound as the fallback
        // for unknown codes, and is sent as CmdType.error carrying the error's map form.
        if (code != 0) {
            ErrorObj errorObj = (ErrorObj) ErrorYc.errors.getOrDefault(code, ErrorObj.noFound);
            NotifyResp.BleNotifyData<BleDevice, Object> resp = new NotifyResp.BleNotifyData<>(this.device, new byte[0], CmdType.error, errorObj.toMap());
            NotifyResp<NotifyResp.BleNotifyData<BleDevice, Object>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, resp);
            Notify.getSingle().onNext(notifyResp);
            return;
        }

        // A success code with no map sends the entry for code 0 as a message, and this time it
        // passes the ErrorObj itself rather than its map.
        if (resultMap == null) {
            ErrorObj errorObj = (ErrorObj) ErrorYc.errors.getOrDefault(0, ErrorObj.noFound);
            NotifyResp.BleNotifyData<BleDevice, Object> resp = new NotifyResp.BleNotifyData<>(this.device, new byte[0], CmdType.message, errorObj);
            NotifyResp<NotifyResp.BleNotifyData<BleDevice, Object>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, resp);
            Notify.getSingle().onNext(notifyResp);
            return;
        }

        // A reply without a "data" key becomes an empty list, so an empty history is still
        // published under check code 243.
        List<HashMap> resList = (List<HashMap>) resultMap.getOrDefault("data", Collections.emptyList());

        NotifyResp.BleHistoryData<List<HashMap>> processed = new NotifyResp.BleHistoryData<>(this.device, new Check("历史记录", 243), resList);
        NotifyResp<NotifyResp.BleHistoryData<List<HashMap>>> notifyResp = new NotifyResp<>(true, "获取成功", NotifyType.testHistory, processed);
        Notify.getSingle().onNext(notifyResp);
    }

    @Override
    public final void onRealDataResponse(int dataType, HashMap hashMap) {
        if (hashMap == null) return;

        var resMap = new HashMap<String, Object>();
        var cmdType = CmdType.message;
        // Temperature, ECG, blood oxygen and 1536 are sent as countDown; the other handled types
        // stay message. Unlisted types return without publishing.
        switch (dataType) {
            case 1546 -> {
                int tempInt = (int) hashMap.get("tempInteger");
                int tempFloat = (int) hashMap.get("tempFloat");
                // The two parts are joined as text, so tempInteger 36 and tempFloat 5 give "36.5".
                resMap.put("temp", tempInt + "." + tempFloat);

                resMap.put("checkCode", "241");
                resMap.put("check", "动态体温");
                cmdType = CmdType.countDown;
            }
            case 1541 -> {
                List<Integer> ecgList = (List<Integer>) hashMap.get("data");
                // Each sample is divided by 100 and formatted with two decimals, so 1234 becomes
                // "12.34", then all samples are joined with commas.
                String ecgData = ecgList.stream()
                        .map(value -> String.format("%.2f", value.intValue() / 100.0))
                        .collect(Collectors.joining(","));
                resMap.put("ecgData", ecgData);
                cmdType = CmdType.countDown;

            }
            case 1776 -> {
                // A missing or zero value is dropped, yet the empty map is still published. A
                // present value is truncated, so 45.8 becomes 45.
                if (hashMap.get("data") != null && (float) hashMap.get("data") != 0) {
                    resMap.put("hrv", (int) (float) hashMap.get("data"));
                }
            }
            case 1777 -> {
                Float rr = (Float) hashMap.get("data");
                resMap.put("rr", rr);
            }
            case 1539 -> {
                String systolic = hashMap.get("bloodSBP").toString();
                String diastolic = hashMap.get("bloodDBP").toString();
                resMap.put("heartRate", hashMap.get("heartValue").toString());
                resMap.put("diastolic", diastolic);
                resMap.put("systolic", systolic);
            }
            case 1537 -> {
                resMap.put("heartRate", (Integer) hashMap.get("heartValue"));
            }
            case 1538 -> {
                Integer value = (Integer) hashMap.get("bloodOxygenValue");
                cmdType = CmdType.countDown;
                resMap.put("spoz", value);
            }
            case 1536 -> {
                // For an empty map, break leaves resMap empty and the type as message, and that
                // empty map is still published.
                if (hashMap.size() <= 0) break;

                cmdType = CmdType.countDown;
                resMap.putAll(hashMap);
            }
            default -> {
                // unknown data types are not forwarded
                return;
            }
        }

        NotifyResp.BleNotifyData<BleDevice, Object> data = new NotifyResp.BleNotifyData<>(this.device, new byte[0], cmdType, resMap);
        NotifyResp<NotifyResp.BleNotifyData<BleDevice, Object>> resp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, data);
        Notify.getSingle().onNext(resp);
    }

    @Override
    public final void onRealECGResponse(int dataType, HashMap hashMap) {
        hashMap.toString();
    }

    @Override
    public final void onAIDiagnosisResponse(AIDataBean aiDataBean) {
    }

}
