/*
 * Wraps results passed to notification callbacks: a success flag, a message, a NotifyType and a
 * payload. Nested payload types carry raw BLE data, connection progress and history records. The
 * two-argument constructor marks success with a fixed message.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.gson.Gson;
import com.melnovel.gson.GsonBuilder;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;

import java.util.List;

/**
 * 接口通知的数据类型
 * @param <T>
 */
public final class NotifyResp<T> {
    public final boolean success;
    public final String message;// success:true 该字段无效

    public final NotifyType notifyType;
    public final T data;

    public NotifyResp(NotifyType type, T data) {
        this.success = true;
        this.message = "获取成功";
        this.notifyType = type;
        this.data = data;
    }

    public NotifyResp(boolean success, String message, NotifyType type, T data) {
        this.success = success;
        this.message = message;
        this.notifyType = type;
        this.data = data;
    }

    /**
     * 原始数据
     * @param <T>
     */
    public static final class BleNotifyData<T extends Device, D> {
        public final T device;
        public final byte[] raw;
        public final CmdType step;
        public final D data;

        public BleNotifyData(T device, byte[] raw, CmdType step, D data) {
            this.device = device;
            // Raw bytes are kept only when Melnovel's logConfig.openRaw is set; otherwise an empty
            // array replaces them.
            this.raw = Melnovel.getSingle().logConfig.openRaw ? raw : new byte[] {};
            this.step = step;
            this.data = data;
        }

        public String dataToJson() {
            // serializeSpecialFloatingPointValues lets NaN and infinite float or double fields in
            // data serialize instead of making Gson throw IllegalArgumentException.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this.data);
        }
    }

    /**
     * 连接通知
     */
    public static final class BleLink {
        public final Device device;
        public final DeviceProcess process;

        public BleLink(Device device, DeviceProcess process) {
            this.device = device;
            this.process = process;
        }
    }

    /**
     * 历史数据
     * @param <T>
     */
    public static final class BleHistoryData <T extends List> {
        public final Device device;
        public final String platform;

        public final Check check;
        public final T data;

        public BleHistoryData(Device device, Check check, T data) {
            this.device = device;
            // The platform name is resolved at construction through Device.getPlatform and
            // Platforms.getPlatform, so device must be non-null and the label reflects the model
            // at that moment.
            this.platform = device.getPlatform().sortName();
            this.check = check;
            this.data = data;
        }
    }
}
