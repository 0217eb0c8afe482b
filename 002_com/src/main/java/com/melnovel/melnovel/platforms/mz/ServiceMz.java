/*
 * Describes the GATT layout the Mz platform expects: one primary service whose single
 * characteristic is both write-without-response and notify, so commands and notifications share
 * it. The UUIDs use the Bluetooth base-UUID form, and getServices returns the same list built in
 * the constructor.
 */
package com.melnovel.melnovel.platforms.mz;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

public class ServiceMz extends BleDescriptorWriter {

    public final List<BleService> services;

    public ServiceMz() {
        // 主服务
        BleService primaryService = new BleService(
                UUID.fromString("0000FFE0-0000-1000-8000-00805F9B34FB"),
                Arrays.asList(
                        new BleService.BleCharacteristic(
                                "用于App发送命令",
                                UUID.fromString("0000ffe1-0000-1000-8000-00805F9B34FB"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.write_nores,
                                        BleService.BleCharacteristicPt.notify
                                ),
                                true
                        )
                )
        );

        // Arrays.asList gives a fixed-size list, so adding a service later throws.
        services = Arrays.asList(primaryService);
    }

    @Override
    public final List<com.melnovel.melnovel.core.models.BleService> getServices() {
        return this.services;
    }
}
