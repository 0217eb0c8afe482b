/*
 * Supplies do-nothing GATT hooks that a platform can subclass and override. DEFAULT is one shared,
 * stateless instance whose isCustom is false, so every event reaching it is ignored.
 */
package com.melnovel.melnovel.core.abstracts;

import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.util.List;
import java.util.UUID;

/**
 * 平台的 GATT 钩子: isCustom 为 true 时，平台自己处理服务、读写与通知
 */
public class PlatformApi {

    public static final PlatformApi DEFAULT = new PlatformApi();

    public boolean isCustom() {
        return false;
    }

    /**
     * @return 是否继续发现服务
     */
    public boolean onLinkState(BleDevice device, boolean connected) {
        // Returning true by default lets service discovery go on after a link change; an override
        // returns false to stop it.
        return true;
    }

    public void onServices(BleDevice device, List serviceUuids) {
    }

    public void onRead(BleDevice device, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public void onWrite(BleDevice device, UUID serviceUuid, UUID characteristicUuid, boolean success) {
    }

    public void onDescriptorWrite(BleDevice device, UUID characteristicUuid, boolean success) {
    }

    public void onRssi(BleDevice device, int rssi) {
    }

    public void onMtu(BleDevice device, int mtu, boolean success) {
    }
}
