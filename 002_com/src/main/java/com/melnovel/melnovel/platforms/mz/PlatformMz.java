/*
 * Turns notification packets from an Mz device into pulse readings and drives the measurement
 * through one shared DecodeMz. While the decoder's waveformOn flag is set, createCommand splits
 * each packet into frames, reports the first frame's three values through the decoder's callback,
 * and appends every frame's samples to the StaticMz buckets. Depending on whether the average
 * crosses the threshold for the current codeIndex, it then sends one of two single-byte commands
 * back to the device. The cmds senders store the chosen device on the same decoder and switch its
 * flags and mode, so commands and packet handling share state only through that object.
 */
package com.melnovel.melnovel.platforms.mz;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.LocalCheckEnum;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.DeviceDataCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.interfaces.MessageSender;
import com.melnovel.melnovel.core.abstracts.PlatformApi;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformMz extends DevicePlatform {

    /**
     * Single shared instance; the private constructor keeps every caller on the same decoder and
     * its flags.
     */
    public static final PlatformMz INSTANCE = new PlatformMz();

    private PlatformMz() {
    }

    public final ServiceMz service = new ServiceMz();
    /**
     * Holds the flags, codeIndex, target device, timer and callback that createCommand reads and
     * the cmds senders write; it is also the object createCommand returns.
     */
    public final DecodeMz decoder = new DecodeMz();

    @Override
    public final String name() {
        return "Mz";
    }

    @Override
    public final PlatformApi callback() {
        return PlatformApi.DEFAULT;
    }

    @Override
    public final BleDescriptorWriter descriptorWriter() {
        return service;
    }

    @Override
    public final PacketHandler packetHandler() {
        return PacketHandler.DEFAULT;
    }

    /**
     * Ignores device and characteristic and reads only value and the decoder's fields; both
     * branches return the same decoder instance, never a new one.
     */
    @Override
    public final BleCommand createCommand(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        DecodeMz decoder = this.decoder;
        if (decoder.waveformOn) {
            // 按 00 00 80 7F 分帧，丢弃第一段
            ArrayList frames = ByteTool.splitWithPrefix(value, new byte[] { 0, 0, -128, 127 });
            // The guard keeps remove(0) from throwing when the packet yields no segments.
            if (!frames.isEmpty()) {
                frames.remove(0);
            }
            // These stay 0 unless the frame at index 0, after the first segment is dropped, has at
            // least 16 bytes; a short first frame leaves the reported values at 0 even when later
            // frames are usable.
            float cun = 0.0F;
            float guan = 0.0F;
            float chi = 0.0F;
            for (int i = 0; i < frames.size(); i++) {
                byte[] frame = (byte[]) frames.get(i);
                // Bytes 4 to 15 are read as three 4-byte floats, so shorter frames are skipped and
                // also left out of the buckets.
                if (frame == null || frame.length < 16) {
                    continue;
                }
                float cunRaw = Math.abs(ByteTool.bytes2Float(new byte[] { frame[4], frame[5], frame[6], frame[7] }, false).floatValue());
                float guanRaw = Math.abs(ByteTool.bytes2Float(new byte[] { frame[8], frame[9], frame[10], frame[11] }, false).floatValue());
                float chiRaw = Math.abs(ByteTool.bytes2Float(new byte[] { frame[12], frame[13], frame[14], frame[15] }, false).floatValue());
                // 结果只取第一帧
                if (i == 0) {
                    chi = chiRaw;
                    guan = guanRaw;
                    cun = cunRaw;
                }
                // Every frame's samples are bucketed, not only the first. Buckets exist only for
                // codeIndex 0 to 5. Side 0 is left and 1 is right. codeIndex is read once, as the
                // decoder's timer thread may move it on meanwhile.
                int codeIndex = decoder.codeIndex;
                if (codeIndex < 6) {
                    int side = !decoder.left ? 1 : 0;
                    StaticMz.buckets[side][0][codeIndex].add(cunRaw);
                    StaticMz.buckets[side][1][codeIndex].add(guanRaw);
                    StaticMz.buckets[side][2][codeIndex].add(chiRaw);
                }
            }
            // Dividing by 45 gives the G values; for example cun 90, guan 135 and chi 45 give 2, 3
            // and 1, and their average of 2 is compared with the threshold below.
            float cunG = cun / 45.0F;
            float guanG = guan / 45.0F;
            float chiG = chi / 45.0F;
            float average = (cunG + guanG + chiG) / 3.0F;
            HashMap<String, Object> result = new HashMap<>();
            LocalCheckEnum check = LocalCheckEnum.Pd;
            result.put("check", check.getZhName());
            result.put("checkCode", String.valueOf(check.getCode()));
            // codeIndex is read again here, so it can differ from the index used for bucketing if
            // the timer thread moved it in between.
            result.put("codeIndex", String.valueOf(decoder.codeIndex));
            decoder.commandType = CmdType.countDown;
            // Reported raw values are scaled by 0.009, so a cun of 90 is reported as 0.81; the G
            // values come from the unscaled readings.
            result.put("cun", cun * 0.009F);
            result.put("guan", guan * 0.009F);
            result.put("chi", chi * 0.009F);
            // 变化超过 3 才更新；上限 200，非有限值记为 0
            if (Math.abs(cunG - StaticMz.lastCunG) > 3.0F) {
                // With lastCunG at 10, a new 12 is ignored and 10 is reported again, while 14
                // replaces it. A NaN reading fails the comparison and keeps the old value; an
                // infinite one passes.
                StaticMz.lastCunG = cunG;
            }
            float cunGValue = StaticMz.lastCunG;
            // An infinite stored value is reported as 0 until a finite reading replaces it, which
            // always passes the test against infinity; finite values are capped at 200.
            result.put("cunG", Float.isInfinite(cunGValue) || Float.isNaN(cunGValue) ? 0.0F : Math.min(cunGValue, 200.0F));
            if (Math.abs(guanG - StaticMz.lastGuanG) > 3.0F) {
                StaticMz.lastGuanG = guanG;
            }
            float guanGValue = StaticMz.lastGuanG;
            result.put("guanG", Float.isInfinite(guanGValue) || Float.isNaN(guanGValue) ? 0.0F : Math.min(guanGValue, 200.0F));
            if (Math.abs(chiG - StaticMz.lastChiG) > 3.0F) {
                StaticMz.lastChiG = chiG;
            }
            float chiGValue = StaticMz.lastChiG;
            result.put("chiG", Float.isInfinite(chiGValue) || Float.isNaN(chiGValue) ? 0.0F : Math.min(chiGValue, 200.0F));
            DeviceDataCallback callback = decoder.callback;
            if (callback != null) {
                // The callback runs before the threshold check, so listeners get this packet's
                // values even when it triggers a send below.
                callback.onResult(result);
            }
            int codeIndex = decoder.codeIndex; // read once here too
            if (codeIndex < 6) {
                String.format("%f", average);
                String.valueOf(decoder.thresholdVoltages.get(codeIndex));
                // The threshold list is indexed by codeIndex and its element is unboxed from
                // Float; an average exactly equal to the threshold counts as not above.
                boolean aboveThreshold = average > ((Float) decoder.thresholdVoltages.get(codeIndex)).floatValue();
                String.format("%f", average);
                String.valueOf(decoder.thresholdVoltages.get(codeIndex));
                if (aboveThreshold) {
                    // stopSent is set only together with starting the timer, so while
                    // scheduledFuture is already non-null each packet above the threshold sends
                    // the byte again.
                    if (!decoder.stopSent) {
                        BleDevice target = decoder.bleDevice;
                        if (target != null) {
                            target.send(new byte[] { 107 }, false);
                        }
                        if (decoder.scheduledFuture == null) {
                            decoder.startTimer();
                            decoder.stopSent = true;
                        }
                    }
                } else if (!decoder.requested && decoder.scheduledFuture == null) {
                    // Below the threshold this byte goes out at most once until requested is
                    // cleared, and only while no timer is scheduled.
                    BleDevice target = decoder.bleDevice;
                    if (target != null) {
                        target.send(new byte[] { 98 }, false);
                    }
                    // requested is set even when no device is stored, so the byte is not retried
                    // on a later packet.
                    decoder.requested = true;
                }
            }
        }
        return this.decoder;
    }

    /**
     * Each sender first stores its device on the shared decoder, so later sends from createCommand
     * go to the device used last.
     */
    public final List<com.melnovel.melnovel.core.models.Cmd> cmds = Arrays.asList(
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(左)",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            PlatformMz.this.decoder.bleDevice = (BleDevice) device;
                            // setMode's first argument is true for both start commands and false
                            // for the stop command; only the second argument differs between the
                            // two starts.
                            PlatformMz.this.decoder.setMode(true, true);
                        }
                    }),
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8401-e29b-41d4-a716-446655440000"), CmdType.start, "开始测量(右)",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            PlatformMz.this.decoder.bleDevice = (BleDevice) device;
                            PlatformMz.this.decoder.setMode(true, false);
                        }
                    }),
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8402-e29b-41d4-a716-446655440000"), CmdType.result, "终止测量",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            PlatformMz.this.decoder.bleDevice = (BleDevice) device;
                            PlatformMz.this.decoder.setMode(false, true);
                        }
                    }),
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8403-e29b-41d4-a716-446655440000"), CmdType.result, "获取结果",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            PlatformMz.this.decoder.bleDevice = (BleDevice) device;
                            // This sender leaves the mode alone and only asks the decoder to run
                            // postCacheTask.
                            PlatformMz.this.decoder.postCacheTask();
                        }
                    }),
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8404-e29b-41d4-a716-446655440000"), CmdType.start, "复位",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            BleDevice bleDevice = (BleDevice) device;
                            PlatformMz.this.decoder.bleDevice = bleDevice;
                            // Clearing both flags re-arms the one-time sends in createCommand's
                            // threshold branch.
                            PlatformMz.this.decoder.requested = false;
                            PlatformMz.this.decoder.stopSent = false;
                            // This is the only sender here that calls send on the device itself.
                            bleDevice.send(new byte[] { (byte) 'n' }, false);
                        }
                    }),
            new com.melnovel.melnovel.core.models.Cmd(UUID.fromString("550e8405-e29b-41d4-a716-446655440000"), CmdType.start, "波形开关",
                    new MessageSender() {
                        @Override
                        public final void send(Device device, ParmsModel parm) {
                            PlatformMz.this.decoder.bleDevice = (BleDevice) device;
                            // This flag decides whether createCommand parses incoming packets at
                            // all.
                            PlatformMz.this.decoder.waveformOn = parm.on_off;
                        }
                    })
    );
}
