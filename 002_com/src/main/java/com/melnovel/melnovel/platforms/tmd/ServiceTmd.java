/*
 * Describes the GATT layout for Tmd devices: a primary service with separate characteristics for
 * writing commands without response and for receiving notifications, plus the standard Device
 * Information service with read-only manufacturer name, model number and serial number
 * characteristics. All UUIDs use the Bluetooth base-UUID form; UUID.fromString ignores case, so
 * the lowercase spelling here and the uppercase one in ServiceMz are parsed the same way.
 */
package com.melnovel.melnovel.platforms.tmd;

import com.melnovel.melnovel.core.models.BleService;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

class ServiceTmd extends BleDescriptorWriter {

    /**
     * Built once in the constructor and returned as is by getServices; Arrays.asList makes it
     * fixed-size, so adding a service means editing the constructor.
     */
    public final List<BleService> services;

    /**
     * Only the write characteristic passes the trailing true argument; the notify and
     * device-information characteristics use the shorter constructor.
     */
    public ServiceTmd() {
        // 主服务
        BleService primaryService = new BleService(
                UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
                Arrays.asList(
                        new BleService.BleCharacteristic(
                                "用于App发送命令",
                                UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.write_nores
                                ),
                                true
                        ),
                        new BleService.BleCharacteristic(
                                "用于App接收 Notify 数据",
                                UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.notify
                                )
                        )
                )
        );

        // 设备信息服务
        BleService deviceInfoService = new BleService(
                UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"),
                Arrays.asList(
                        new BleService.BleCharacteristic(
                                "设备制造商的信息",
                                UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.read
                                )
                        ),
                        new BleService.BleCharacteristic(
                                "设备型号信息",
                                UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.read
                                )
                        ),
                        new BleService.BleCharacteristic(
                                "序列号信息",
                                UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb"),
                                Arrays.asList(
                                        BleService.BleCharacteristicPt.read
                                )
                        )
                )
        );

        // 添加服务
        services = Arrays.asList(primaryService, deviceInfoService);
    }

    @Override
    public final List<BleService> getServices() {
        return services;
    }
}
