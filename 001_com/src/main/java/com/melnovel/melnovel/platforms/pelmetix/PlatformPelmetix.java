/*
 * Drives a Wi-Fi connected analyser through cs2300SDK as six Cmd entries, each pairing a UUID, a
 * CmdType and a label with a sender. Connect looks the device up by its rewritten SSID and joins
 * its network, reporting the outcome as a deviceLink notification. The start, state and device-ID
 * commands report SDK results through Notify as deviceData notifications carrying wifiDevice. That
 * shared field is set only by connect, so these reports refer to the last connected device, or to
 * null before any connect.
 */
package com.melnovel.melnovel.platforms.pelmetix;

import android.os.Handler;

import cn.pelmetix.cs2300library.cs2300SDK;

import com.melnovel.melnovel.Devices;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.models.YWifi;
import com.melnovel.melnovel.core.tools.ThreadHandlers;
import com.melnovel.melnovel.core.tools.h;
import com.melnovel.melnovel.protocols.wifi.WifiConnector;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import open.c;

public class PlatformPelmetix extends h {

    public final static PlatformPelmetix instance = new PlatformPelmetix();
    public final List<Cmd> cmds;
    public final cs2300SDK sdk;
    public WifiDevice wifiDevice;

    private PlatformPelmetix() {
        Cmd connectCmd = new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.unknown, "连接设备", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                String ssid = model.wifiName;
                // Only the first "ECS2300" is replaced, e.g. "ECS2300-01" becomes "EMASSCHIP-01".
                // The new name is written back into model, so the caller's object sees it too.
                ssid = ssid.replaceFirst("ECS2300", "EMASSCHIP");
                model.wifiName = ssid;

                connect(ssid);
            }
        });

        Cmd startCmd = new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                // queryState sends a state notification on every start attempt. The measurement
                // runs only when the machine state name equals "FREE"; otherwise the command does
                // nothing more.
                if (queryState().equals("FREE")) {
                    // Reads age, month and day from Melnovel's current user, so a current user
                    // must be set before starting.
                    sdk.WBCCheck(
                            Melnovel.getSingle().getCurrentUser().age,
                            Melnovel.getSingle().getCurrentUser().month,
                            Melnovel.getSingle().getCurrentUser().day,
                            new cs2300SDK.ReadCardWBC() {
                                @Override
                                public void WBCResult(String[] strResult) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    // strResult needs at least four entries, read by position as
                                    // WBC, LYMPHSA, EOSA and NEUTA.
                                    map.put("WBC", strResult[0]);
                                    map.put("LYMPHSA", strResult[1]);
                                    map.put("EOSA", strResult[2]);
                                    map.put("NEUTA", strResult[3]);

                                    map.put("ut", 10204);

                                    NotifyResp.BleNotifyData notifyData = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.result, map);
                                    NotifyResp notifyObj = new NotifyResp(true, "获取成功", NotifyType.deviceData, notifyData);
                                    Notify.getSingle().onNext(notifyObj);
                                }

                                // The error, blank, calibration and progress callbacks are empty,
                                // so those events send no notification.
                                @Override
                                public void devErr(String machineID, String strErr) {
                                }

                                @Override
                                public void wbcErr(String machineID, String strErr) {
                                }

                                @Override
                                public void blank(String machineID, String strBlank, String b1, String b2) {
                                }

                                @Override
                                public void nocalibration(String machineID, String devErr) {
                                }

                                @Override
                                public void wbcProcess(int i) {
                                }
                            }
                    );
                }
            }
        });
        Cmd disconnectCmd = new Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.end, "断开设备", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                // Disconnect runs only after connect has set wifiDevice. It leaves wifiDevice set,
                // so later commands still report against that device.
                if (wifiDevice != null) {
                    WifiConnector.INSTANCE.disconnect();
                }
            }
        });

        Cmd resetCmd = new Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.end, "复位", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                reset();
            }
        });

        Cmd stateCmd = new Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.end, "设备状态", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                queryState();
            }
        });

        Cmd deviceIdCmd = new Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.end, "获取设备ID", new c() {
            @Override
            public void send(Device device, ParmsModel model) {
                // Queries the ID on the calling thread, unlike reset, which posts to a handler,
                // and reports it as a message notification under "deviceId".
                String id = sdk.queryMachineID();

                HashMap<String, String> map = new HashMap<>();
                map.put("deviceId", id);

                NotifyResp.BleNotifyData notifyData = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.message, map);
                NotifyResp notifyObj = new NotifyResp(true, "获取成功", NotifyType.deviceData, notifyData);
                Notify.getSingle().onNext(notifyObj);
            }
        });

        // Arrays.asList gives a fixed-size list, so adding to or removing from cmds throws
        // UnsupportedOperationException. The order is connect, start, disconnect, reset, state,
        // device ID.
        cmds = Arrays.asList(connectCmd, startCmd, disconnectCmd, resetCmd, stateCmd, deviceIdCmd);

        // The senders read sdk only when they run, so assigning it after building cmds works as
        // long as no command is sent during construction.
        sdk = new cs2300SDK();
        // init needs the Melnovel context, so Melnovel must be set up before this singleton is first
        // used.
        sdk.init(Melnovel.getSingle().getContext());
    }


    @Override
    public final String sortName() {
        return "白细胞检测仪";
    }

    /**
     * Posts the reset to the handler from AppState.handlerHolder; if that handler is null, no reset
     * happens.
     */
    public final void reset() {
        ThreadHandlers tool = AppState.handlerHolder;
        // resetMachine runs on the handler's thread rather than the caller's.
        Runnable runnable = () -> sdk.resetMachine();
        Handler handler = tool.handler;
        if (handler != null) {
            handler.post(runnable);
        }
    }

    public final void connect(String ssid) {
        // Set before connecting so the connect callback and later commands refer to the device
        // registered under this SSID.
        wifiDevice = Devices.getSingle().getDeviceWithSSID(ssid);

        // The result is cast to Boolean. True stores state 2 and links as rwIsOk; false stores
        // state 0 and reports unlink. Both go out as deviceLink notifications.
        WifiConnector.INSTANCE.connect(new YWifi(ssid, "1234567890"), result -> {
            Boolean success = (Boolean) result;
            wifiDevice.state = (short) (success ? 2 : 0);
            NotifyResp.BleLink bleLink = new NotifyResp.BleLink(wifiDevice, success ? DeviceProcess.rwIsOk : DeviceProcess.unlink);
            NotifyResp notifyObj = new NotifyResp<>(true, "获取成功", NotifyType.deviceLink, bleLink);
            Notify.getSingle().onNext(notifyObj);
        });

    }

    public final String queryState() {
        // Sends the state as a message notification under "state" and returns the SDK state enum's
        // name, which start compares with "FREE".
        String result = sdk.queryMachineState().name();

        int code = result != "FREE" ? 1 : 0;

        HashMap<String, Object> map = new HashMap<>();
        map.put("state", code);

        NotifyResp.BleNotifyData notifyData = new NotifyResp.BleNotifyData(wifiDevice, new byte[0], CmdType.message, map);
        NotifyResp notifyObj = new NotifyResp(true, "获取成功", NotifyType.deviceData, notifyData);
        Notify.getSingle().onNext(notifyObj);

        return result;
    }

}
