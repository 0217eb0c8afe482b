/*
 * Describes a Bluetooth LE GATT service as a UUID plus a list of characteristics. Each
 * characteristic has a UUID, a text label, a command flag and the operations it supports. All
 * fields are final, but the lists are kept as passed in and are not copied.
 */
package com.melnovel.melnovel.core.models;

import java.util.List;
import java.util.UUID;

public class BleService {
    /**
     * Operation kinds a characteristic supports; a characteristic lists every kind that applies in
     * its pts.
     */
    public enum BleCharacteristicPt {
        // 写入（将 二进制数据 写入到 点）
        write,
        // 无响应写入
        write_nores,
        // 订阅（接受 点 上传的 二进制数据）
        indicate,
        /**
         * Indicate without a response, paired with write_nores.
         */
        indicate_nores,
        notify,
        // 读取（直接从 点 读取 二进制数据）
        read
    }

    public static class BleCharacteristic {
        public final String info;
        public final boolean isCmd;
        public final UUID uuid;
        public final List<BleCharacteristicPt> pts;
        public BleCharacteristic(String info, UUID uuid, List<BleCharacteristicPt> pts, boolean isCmd) {
            this.info = info;
            this.isCmd = isCmd;
            this.uuid = uuid;
            this.pts = pts;
        }
        /**
         * Same as the four-argument constructor with isCmd set to false.
         */
        public BleCharacteristic(String info, UUID uuid, List<BleCharacteristicPt> pts) {
            this.info = info;
            this.isCmd = false;
            this.uuid = uuid;
            this.pts = pts;
        }

        public UUID getUuid() {
            return this.uuid;
        }

        public List<BleCharacteristicPt> getPts() {
            return this.pts;
        }
    }

    public final UUID uuid;
    public final List<BleCharacteristic> characteristics;

    public BleService(UUID uuid, List<BleCharacteristic> characteristics) {
        this.uuid = uuid;
        this.characteristics = characteristics;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    public List<BleCharacteristic> getCharacteristics() {
        return this.characteristics;
    }
}
