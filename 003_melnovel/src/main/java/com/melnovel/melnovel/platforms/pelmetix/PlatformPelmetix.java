/*
 * Drives a measuring instrument reached over WiFi through cs2300SDK and reports each outcome
 * through Notify. Callers pick a Cmd from commands. The connect command rewrites the SSID prefix
 * and joins that network via WifiConnector, whose callback marks wifiDevice linked or unlinked and
 * emits a deviceLink message. The start command checks the machine state and, when it is FREE,
 * runs WBCCheck with the current user's age, month and day, sending the sample or the error as
 * deviceData. The other commands disconnect, reset, report the state or report the machine ID, all
 * sharing the one sdk and the wifiDevice chosen by the last connect.
 */
package com.melnovel.melnovel.platforms.pelmetix;

import android.os.Handler;

import cn.pelmetix.cs2300library.WBCCheckCallBack;
import cn.pelmetix.cs2300library.cs2300SDK;
import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

import com.melnovel.gson.Gson;
import com.melnovel.gson.reflect.TypeToken;
import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.YWifi;
import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.tools.ThreadHandlers;
import com.melnovel.melnovel.core.tools.n;
import com.melnovel.melnovel.protocols.wifi.WifiConnector;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlatformPelmetix extends n {

    /**
     * Created at class initialisation. The constructor runs sdk.init with Melnovel's context, so
     * setContext must have been called first.
     */
    public static final PlatformPelmetix instance = new PlatformPelmetix();

    public final cs2300SDK sdk = new cs2300SDK();
    /**
     * Null until the connect command runs, so notifications sent before that carry a null device;
     * each connect replaces it.
     */
    public transient WifiDevice wifiDevice;

    @Override public String sortName() {
        return "白细胞检测仪";
    }

    /**
     * Arrays.asList gives a fixed-size list, so commands cannot be added or removed at run time;
     * each Cmd pairs an id, a CmdType, a label and a handler taking the target device and its
     * parameters.
     */
    public final List<Cmd> commands = Arrays.asList(new Cmd[]{
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.unknown, "连接设备",
                    (device, parms) -> {
                        String preSSID = "ECS2300";
                        String newSSID = "EMASSCHIP";
                        // Only the first match is replaced, and the pattern has no regex
                        // metacharacters so it matches literally: ECS2300-01 becomes EMASSCHIP-01,
                        // and a name without the prefix passes unchanged. The new name is written
                        // back into parms.
                        String ssid = parms.wifiName.replaceFirst(preSSID, newSSID);
                        parms.wifiName = ssid;
                        connect(ssid);
                    }),
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量",
                    (device, parms) -> {
                        // notifyState also publishes a state message, so this command sends one
                        // before deciding; the measurement only starts when the returned name
                        // equals FREE.
                        if(notifyState().equals("FREE")){
                            sdk.WBCCheck(Melnovel.getSingle().getCurrentUser().age, Melnovel.getSingle().getCurrentUser().month, Melnovel.getSingle().getCurrentUser().day, new WBCCheckCallBack() {
                                @Override
                                public void OnSuccess(exportSample exportSample) {
                                    Gson gson = new Gson();
                                    Type characteristicListType = new TypeToken<Map<String, Object>>(){}.getType();
                                    // The sample is turned into a map by serialising it to JSON
                                    // and parsing it back, so its fields become map entries under
                                    // their JSON names.
                                    Map<String,Object> sampleMap = gson.fromJson(gson.toJson(exportSample), characteristicListType);
                                    Map<String,Object> dataMap = new HashMap<>();
                                    dataMap.putAll(sampleMap);
                                    // Added after putAll, so these two keys override any sample
                                    // field of the same name.
                                    dataMap.put("checkCode", "245");
                                    dataMap.put("check", "白细胞分析");
                                    NotifyResp.BleNotifyData bnd = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.result,  dataMap);
                                    NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<>(true, "获取成功",  NotifyType.deviceData, bnd);
                                    Notify.getSingle().onNext(resp);
                                }

                                @Override
                                public void OnFail(errMsg errMsg) {
                                    // Code 500 is sent as a plain message without resetting; any
                                    // other code resets the machine and is sent as an error. Both
                                    // carry a false success flag.
                                    boolean isError = errMsg.getCode() != 500;
                                    if(isError) {
                                        reset();
                                    }
                                    ErrorObj errorObj = new ErrorObj(errMsg.getCode(),errMsg.getDescription(), errMsg.getDescription());
                                    Map<String,Object> dataMap = new HashMap<>(errorObj.toMap());
                                    dataMap.put("checkCode", "245");
                                    dataMap.put("check", "白细胞分析");
                                    NotifyResp.BleNotifyData bnd = new NotifyResp.BleNotifyData(wifiDevice, new byte[0],isError?CmdType.error:CmdType.message,  dataMap);
                                    NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<>(false, "获取失败",  NotifyType.deviceData, bnd);
                                    Notify.getSingle().onNext(resp);
                                }
                            });
                        }
                    }),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.end, "断开设备",
                    (device, parms) -> {
                        // Skipped when no connect has run.
                        if (wifiDevice != null) {
                            WifiConnector.INSTANCE.disconnect();
                        }
                    }),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.end, "复位",
                    (device, parms) -> {
                        reset();
                    }),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.end, "设备状态",
                    (device, parms) -> {
                        notifyState();
                    }),
            new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.end, "获取设备ID",
                    (device, parms) -> {
                        String id = sdk.queryMachineID();
                        Map<String,Object> map = new HashMap<>();
                        map.put("deviceId", id);
                        NotifyResp.BleNotifyData bnd = new NotifyResp.BleNotifyData<>(wifiDevice, new byte[0], CmdType.message, map);
                        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<>(true, "获取成功", NotifyType.deviceData, bnd);
                        Notify.getSingle().onNext(resp);
                    }),
    });

    private PlatformPelmetix() {
        sdk.init(Melnovel.getSingle().getContext());
    }
    /**
     * Runs resetMachine on the handler held by AppState.handlerHolder, so it returns before the
     * machine is reset; with no handler the reset is skipped without notice.
     */
    public final void reset(){
        ThreadHandlers executor = AppState.handlerHolder;
        Handler handler = executor.handler;
        if (handler != null) {
            handler.post(() -> sdk.resetMachine());
        }
    }
    /**
     * wifiDevice is set before connecting so the result callback updates the device just looked
     * up; getDeviceWithSSID never returns null, though an unlisted SSID yields a device not kept
     * in Devices.
     */
    public final void connect(String ssid) {
        wifiDevice = Devices.getSingle().getDeviceWithSSID(ssid);
        WifiConnector.INSTANCE.connect(new YWifi(ssid, "1234567890"), aBoolean -> onConnectResult((Boolean) aBoolean));
    }

    public final String notifyState() {
        // Publishes the state as a map under the key state and returns the enum name so callers
        // such as the start command can test it.
        String name = sdk.queryMachineState().name();
        int state = (name == "FREE") ? 0 : 1;
        Map<String,Object> map = new HashMap<>();
        map.put("state", state);
        NotifyResp.BleNotifyData bnd = new NotifyResp.BleNotifyData<>(wifiDevice, new byte[0], CmdType.message, map);
        NotifyResp<NotifyResp.BleNotifyData> resp = new NotifyResp<>(true,"获取成功", NotifyType.deviceData, bnd);
        Notify.getSingle().onNext(resp);
        return name;
    }
    public final void onConnectResult(Boolean res) {
        // State 2 on success and 0 on failure; the response is marked successful either way, and
        // the outcome lies in the process, rwIsOk or unlink.
        wifiDevice.setState((short) (res ? 2 : 0));
        DeviceProcess process = res ? DeviceProcess.rwIsOk : DeviceProcess.unlink;
        NotifyResp.BleLink link = new NotifyResp.BleLink(wifiDevice, process);
        NotifyResp<NotifyResp.BleLink> resp = new NotifyResp<>(true, "获取成功", NotifyType.deviceLink, link);
        Notify.getSingle().onNext(resp);
    }
}
