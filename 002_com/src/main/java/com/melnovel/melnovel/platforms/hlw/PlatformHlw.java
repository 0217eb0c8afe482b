/*
 * Runs the "Hlw" ECG platform as a singleton that wires the shared DecodeHlw engine to two
 * commands and to incoming BLE packets. The start command stores the device on the engine and,
 * based on the requested time, begins a static or dynamic measurement through the SDK. The stop
 * command ends a static measurement or, for a dynamic one, begins the history transfer. Each
 * notified packet goes to both the dynamic and the static SDK object, whose callbacks the engine
 * turns into notifications; services come from ServiceHlw.
 */
package com.melnovel.melnovel.platforms.hlw;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.telmevia.sdk.ecg.biz.DynamciEcgBiz;
import com.telmevia.sdk.ecg.biz.StaticEcgBiz;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.interfaces.MessageSender;
import com.melnovel.melnovel.core.abstracts.PlatformApi;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformHlw extends DevicePlatform {
    public static final PlatformHlw INSTANCE = new PlatformHlw(); // 平台全局单例

    public final List<Cmd> commands;

    public final DecodeHlw decoder;

    /**
     * 初始化、不允许外部实例化
     */
    private PlatformHlw() {
        // Does nothing when time is 0 or the last SDK state is not 0; otherwise time 120 starts a
        // static run of that length, while 3600 starts a dynamic run in mode 6.
        Cmd start = new Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量", new MessageSender() {
            @Override
            public void send(Device device, ParmsModel params) {
                decoder.device = (BleDevice) device;
                int time = params.time;
                if (decoder.measureState == 0 && time != 0) {
                    if (time <= 180) { // 静态
                        StaticEcgBiz.setLength(time);
                        decoder.device.send(decoder.staticBiz.startMeasure(), false);
                    } else { // 动态
                        // Times of 86400 or more choose mode 5, and any time from 181 up to 86399
                        // chooses mode 6.
                        DynamciEcgBiz.setMeasureMode(time >= 86400 ? 5 : 6);
                        decoder.device.send(decoder.dynamicBiz().startMeasure(), false);
                    }
                    decoder.stopped = false;
                }
            }
        });

        // Unlike start, this does not set decoder.device, so the dynamic branch relies on a device
        // stored earlier; only the static branch sets stopped.
        Cmd stop = new Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.result, "终止测量", new MessageSender() {
            @Override
            public void send(Device device, ParmsModel params) {
                int time = params.time;
                if (time == 0) return;
                if (time <= 180) { // 静态
                    ((BleDevice) device).send(decoder.staticBiz.stopMeasure(), false);
                    decoder.stopped = true;
                } else { // 动态
                    decoder.dynamicBiz().startReceiveHistory();
                }
            }
        });
        commands = Arrays.asList(start, stop);

        // Assigned after the senders are built; they read decoder when they run, and referencing
        // DecodeHlw.engine here needs Melnovel's context to exist already.
        decoder = DecodeHlw.engine;
    }

    @Override
    public String name() {
        return "Hlw";
    }

    @Override
    public BleDescriptorWriter descriptorWriter() {
        return ServiceHlw.instance;
    }

    @Override
    public PacketHandler packetHandler() {
        return PacketHandler.DEFAULT;
    }

    @Override
    public BleCommand createCommand(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] packet) {
        // Every packet goes to both SDK objects; dynamicBiz() may build from advertisement data
        // and throw if that data is too short, and the null return means no command object is
        // produced.
        decoder.device = device;
        decoder.dynamicBiz().onNotify(packet);
        decoder.staticBiz.onNotify(packet);
        return null;
    }

    @Override
    public PlatformApi callback() {
        return PlatformApi.DEFAULT;
    }
}
