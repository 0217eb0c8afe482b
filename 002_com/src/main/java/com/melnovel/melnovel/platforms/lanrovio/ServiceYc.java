/*
 * Declares one fixed BLE service and its three characteristics, and hands them out through
 * getServices. The constructor builds the list once from UUIDs that share one base and differ only
 * in the first group. The first characteristic allows write and indicate and carries commands and
 * replies. The second allows write without response for bulk data from the app, such as a firmware
 * upload. The third is indicate-only and carries bulk records from the device.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import com.melnovel.melnovel.core.models.BleService;
import com.melnovel.melnovel.core.models.BleService.BleCharacteristic;
import com.melnovel.melnovel.core.models.BleService.BleCharacteristicPt;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;

public final class ServiceYc extends BleDescriptorWriter {
    /**
     * Built with Arrays.asList, so the outer list has a fixed size: add or remove throws
     * UnsupportedOperationException.
     */
    public final List<BleService> services;

    public ServiceYc() {
        UUID service_uuid = UUID.fromString("BE940000-7333-BE46-B7AE-689E71722BD5");//服务id

        UUID character_uuid = UUID.fromString("BE940001-7333-BE46-B7AE-689E71722BD5");//特征值
        UUID character_uuid2 = UUID.fromString("BE940002-7333-BE46-B7AE-689E71722BD5");//特征值
        UUID character_uuid3 = UUID.fromString("BE940003-7333-BE46-B7AE-689E71722BD5");//特征值


        services = Arrays.asList(
                new BleService(service_uuid, Arrays.asList(
                        new BleCharacteristic(
                                "【说明】本特征属性用于APP或设备发送命令和接收回复，用于控制、配置、信息查询等。",
                                character_uuid, Arrays.asList(BleCharacteristicPt.write, BleCharacteristicPt.indicate), true),
                        new BleCharacteristic(
                                "【说明】本特征属性用于APP发送批量数据，通常用于发送数据量大的数据，如固件升级时传输固件。",
                                character_uuid2, Arrays.asList(BleCharacteristicPt.write_nores)),
                        new BleCharacteristic(
                                "【说明】本特征属性用于设备发送批量数据，通常用于APP获取设备端的运动、睡眠、心率记录等。",
                                character_uuid3, Arrays.asList(BleCharacteristicPt.indicate))
                ))
        );
    }

    @Override
    public final List<BleService> getServices() {
        // Returns the same list instance on every call, so all callers share it.
        return services;
    }
}
