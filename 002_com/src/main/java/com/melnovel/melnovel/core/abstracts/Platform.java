/*
 * Gives a Wi-Fi device platform fixed answers to the BLE parts of DevicePlatform. Callbacks and
 * packet handling use the shared defaults, and there is no descriptor writer and no GATT command
 * builder, because no GATT channel is used.
 */
package com.melnovel.melnovel.core.abstracts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.protocols.ble.BleDevice;

/**
 * Wi-Fi 设备平台: 不走 BLE 的 GATT 通道
 */
public abstract class Platform extends DevicePlatform {

    @Override
    public PlatformApi callback() {
        return PlatformApi.DEFAULT;
    }

    @Override
    public BleDescriptorWriter descriptorWriter() {
        return null;
    }

    @Override
    public PacketHandler packetHandler() {
        return PacketHandler.DEFAULT;
    }

    @Override
    public BleCommand createCommand(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] data) {
        return null;
    }
}
