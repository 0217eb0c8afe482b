/*
 * Singleton platform for Tmd devices that pairs the ServiceTmd layout with CheckSignTMD as its
 * packet handler, so packets passed to that handler get a two-byte checksum appended.
 */
package com.melnovel.melnovel.platforms.tmd;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import com.melnovel.melnovel.core.abstracts.PlatformApi;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformTmd extends DevicePlatform {
    public static final PlatformTmd INSTANCE = new PlatformTmd();
    private PlatformTmd() {}
    public final ServiceTmd service = new ServiceTmd();
    public final CheckSignTMD checkSign = new CheckSignTMD();

    @Override
    public final String name() {
        return "Tmd";
    }

    @Override
    public final PlatformApi callback() {
        return PlatformApi.DEFAULT;
    }

    @Override
    public final BleDescriptorWriter descriptorWriter() {
        return this.service;
    }

    @Override
    public final PacketHandler packetHandler() {
        return this.checkSign;
    }

    @Override
    public final BleCommand createCommand(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        // Unlike the Mz platform, each incoming packet gets a new DecodeTmd built from the device
        // and raw value, so no decoder state carries over between packets here.
        return new DecodeTmd(device, value);
    }
}
