/*
 * Declares the two BLE services the Hlw platform uses: a vendor service holding one characteristic
 * the app writes commands to without a response, and the standard Battery Service with its Battery
 * Level characteristic, which is read and subscribed to for notifications. The single shared
 * instance builds the list once and returns the same list on every call.
 */
package com.melnovel.melnovel.platforms.hlw;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

public final class ServiceHlw extends BleDescriptorWriter {
    public static final ServiceHlw instance = new ServiceHlw(); // 蓝牙全局单例

    public final List<BleService> services;

    /**
     * 初始化、不允许外部实例化
     */
    private ServiceHlw() {
        // The command characteristic only allows write without response, so sends to it get no
        // acknowledgement.
        BleService hlw = new BleService(
                UUID.fromString("01FF0100-BA5E-F4EE-5CA1-EB1E5E4B1CE1"),
                Arrays.asList(
                        new BleService.BleCharacteristic(
                                "用于App发送命令",
                                UUID.fromString("01FF0101-BA5E-F4EE-5CA1-EB1E5E4B1CE1"),
                                Arrays.asList(BleService.BleCharacteristicPt.write_nores),
                                true
                        )
                )
        );

        // 0x180F and 0x2A19 are the Bluetooth SIG Battery Service and Battery Level UUIDs in their
        // 128-bit form.
        BleService other = new BleService(
                UUID.fromString("0000180F-0000-1000-8000-00805F9B34FB"),
                Arrays.asList(
                        new BleService.BleCharacteristic(
                                "读取&订阅通知",
                                UUID.fromString("00002A19-0000-1000-8000-00805F9B34FB"),
                                Arrays.asList(BleService.BleCharacteristicPt.read, BleService.BleCharacteristicPt.notify)
                        )
                )
        );

        // The list keeps the order given and is fixed-size, so getServices() callers cannot add or
        // remove services.
        services = Arrays.asList(hlw, other);
    }

    @Override
    public List<BleService> getServices() {
        return services;
    }
}
