/*
 * Abstract hooks a device platform implements: its callback API, BLE descriptor writer, packet
 * handler and name, plus a factory building a BleCommand for a characteristic and payload.
 */
package com.melnovel.melnovel.core.abstracts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.protocols.ble.BleDevice;

public abstract class DevicePlatform {

    public abstract PlatformApi callback();

    public abstract BleDescriptorWriter descriptorWriter();

    public abstract PacketHandler packetHandler();

    public abstract String name();

    public abstract BleCommand createCommand(BleDevice bleDevice, BluetoothGattCharacteristic characteristic, byte[] data);

}
