/*
 * Exposes a cs2300SDK instrument, reached over WiFi, as a platform with five named commands. Each
 * command's sender calls into the shared sdk, which the private constructor of the single INSTANCE
 * initializes once. Every outcome goes out as a NotifyResp through Notify: link changes from
 * connect as deviceLink, and state and measurement results as deviceData. The device field, set by
 * connect, is the one attached to those notifications and is what gates disconnect. The start
 * command first calls queryState and runs the SDK check only when the machine reports FREE.
 */
package com.melnovel.melnovel.platforms.pelmetix;

import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.tools.ThreadHandlers;
import com.melnovel.melnovel.core.abstracts.Platform;

import android.os.Handler;

import cn.pelmetix.cs2300library.WBCCheckCallBack;
import cn.pelmetix.cs2300library.cs2300SDK;
import cn.pelmetix.cs2300library.model.errMsg;
import cn.pelmetix.cs2300library.model.exportSample;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.gson.Gson;
import com.melnovel.gson.reflect.TypeToken;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ErrorObj;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.models.YWifi;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import com.melnovel.melnovel.protocols.wifi.WifiConnector;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.melnovel.melnovel.core.interfaces.MessageSender;

public class PlatformPelmetix extends Platform {
    public static final PlatformPelmetix INSTANCE = new PlatformPelmetix();
    /**
     * Null until connect runs; before that, notifications carry a null device and the disconnect
     * command does nothing.
     */
    public WifiDevice device;
    public final cs2300SDK sdk = new cs2300SDK();

    /**
     * This runs once, when INSTANCE is created, so Melnovel must already hold a context when this
     * class is first loaded.
     */
    private PlatformPelmetix() {
        sdk.init(Melnovel.getSingle().getContext());
    }

    @Override
    public final String name() {
        return "白细胞检测仪";
    }

    /**
     * Each Cmd pairs a fixed UUID and CmdType with the sender that runs it; three entries share
     * CmdType.end and differ only by UUID and label.
     */
    public final List commands = Arrays.asList(
            new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.unknown,
                    "连接设备", new MessageSender() {
                @Override
                public final void send(Device target, ParmsModel config) {
                    // The WiFi name from the parameters is used both as the SSID to join and as
                    // the key for the device lookup.
                    connect(config.wifiName);
                }
            }),
            new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", new MessageSender() {
                @Override
                public final void send(Device target, ParmsModel config) {
                    // queryState also sends its own state notification, so a start request always
                    // reports the state first, and it does nothing further unless the state is
                    // FREE.
                    if (queryState().equals("FREE")) {
                        var user = Melnovel.getSingle().getCurrentUser();
                        // The current user's age, month and day go to the SDK; the result arrives
                        // later through one of the two callbacks below.
                        sdk.WBCCheck(user.age, user.month, user.day, new WBCCheckCallBack() {
                            @Override
                            public void OnSuccess(exportSample exportSample) {
                                Gson gson = new Gson();
                                var json = gson.toJson(exportSample);
                                // A JSON round trip turns the exportSample fields into map
                                // entries, so the notification carries them as plain keys.
                                Map<String, Object> result = new HashMap<>(gson.fromJson(json, new TypeToken<Map<String, Object>>() {
                                }.getType()));
                                // These two keys tag the map the same way as the other checks'
                                // results, alongside the SDK fields.
                                result.put("checkCode", "245");
                                result.put("check", "白细胞分析");
                                Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, new NotifyResp.BleNotifyData(device, new byte[0], CmdType.result, result)));
                            }

                            @Override
                            public void OnFail(errMsg errMsg) {
                                // Code 500 is sent as a message with no reset; any other code
                                // resets the machine and is sent as an error.
                                boolean error = errMsg.getCode() != 500;
                                if (error) {
                                    reset();
                                }
                                Map<String, Object> result = new HashMap<>(new ErrorObj(errMsg.getCode(), errMsg.getDescription(), errMsg.getDescription()).toMap());
                                result.put("checkCode", "245");
                                result.put("check", "白细胞分析");
                                Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleNotifyData>(false, "获取失败", NotifyType.deviceData, new NotifyResp.BleNotifyData(device, new byte[0], error ? CmdType.error : CmdType.message, result)));
                            }
                        });
                    }
                }
            }),
            new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.end, "断开设备", new MessageSender() {
                @Override
                public final void send(Device target, ParmsModel config) {
                    if (device != null) {
                        // The device field is not cleared here, so a later disconnect request
                        // still reaches the connector.
                        WifiConnector.INSTANCE.disconnect();
                    }
                }
            }),
            new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.end, "复位", new MessageSender() {
                @Override
                public final void send(Device target, ParmsModel config) {
                    reset();
                }
            }),
            new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.end, "设备状态", new MessageSender() {
                @Override
                public final void send(Device target, ParmsModel config) {
                    queryState();
                }
            })
    );

    /**
     * Runs resetMachine later on the app handler's thread, so this returns before the reset
     * happens; with no handler, the reset is skipped.
     */
    public final void reset() {
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = () -> {
            sdk.resetMachine();
        };
        Handler handler;
        if ((handler = holder.handler) != null) {
            handler.post(runnable);
        }
    }

    public final void connect(String deviceIdentifier) {
        // The device is looked up by SSID before connecting, so the callback below updates and
        // reports that same object.
        device = Devices.getSingle().getDeviceWithSSID(deviceIdentifier);
        WifiConnector.INSTANCE.connect(new YWifi(deviceIdentifier, "1234567890"), result -> {
            var connected = (Boolean) result;
            // State 2 means connected and 0 means not, matching rwIsOk or unlink in the link
            // notification.
            device.state = (short) (connected ? (short) 2 : 0);
            Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleLink>(true, "获取成功", NotifyType.deviceLink, new NotifyResp.BleLink(device, connected ? DeviceProcess.rwIsOk : DeviceProcess.unlink)));
        });
    }

    /**
     * Sends state 0 for FREE and 1 for any other state on every call, and returns the raw state
     * name for the start command to test.
     */
    public final String queryState() {
        var state = sdk.queryMachineState().name();
        Map<String, Object> result = new HashMap<>();
        result.put("state", (state.equals("FREE") ? 0 : 1));
        Notify.getSingle().onNext(new NotifyResp<NotifyResp.BleNotifyData>(true, "获取成功", NotifyType.deviceData, new NotifyResp.BleNotifyData(this.device, new byte[0], CmdType.message, result)));
        return state;
    }
}
