/*
 * Defines a device platform named "Elva" that supplies only its name: its packet handler, API
 * callback, descriptor writer and command factory all return null.
 */
package com.melnovel.melnovel.platforms.elva;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import com.melnovel.melnovel.core.abstracts.PlatformApi;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformElva extends DevicePlatform {
    @Override
    public String name() {
        return "Elva";
    }

    @Override
    public PacketHandler packetHandler() {
        return null;
    }

    @Override
    public PlatformApi callback() {
        return null;
    }

    @Override
    public BleDescriptorWriter descriptorWriter() {
        return null;
    }

    /**
     * Always returns null, whatever device, characteristic or packet it gets, so packets on this
     * platform yield no command object.
     */
    @Override
    public BleCommand createCommand(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] packet) {
        return null;
    }
}
