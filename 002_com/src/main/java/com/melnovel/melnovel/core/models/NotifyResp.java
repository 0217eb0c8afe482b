/*
 * Wraps a notification as a success flag, message, NotifyType and payload. Three nested holders
 * serve as payloads: per-device data with raw bytes, a history batch tied to its Check, and a
 * device's link-process change.
 */
package com.melnovel.melnovel.core.models;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.gson.Gson;
import com.melnovel.gson.GsonBuilder;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;

import java.util.List;

public final class NotifyResp<T> {

    public final boolean success;
    public final String message;
    public final NotifyType notifyType;
    public final T data;

    public NotifyResp(boolean success, String message, NotifyType type, T data) {
        this.success = success;
        this.message = message;
        this.notifyType = type;
        this.data = data;
    }

    /**
     * Shorthand for a successful notice with an empty message.
     */
    public NotifyResp(NotifyType type, T data) {
        this.success = true;
        this.message = "";
        this.notifyType = type;
        this.data = data;
    }

    final static public class BleNotifyData<T extends Device, D> {

        public BleNotifyData(T device, byte[] raw, CmdType step, D data) {
            this.device = device;
            // Raw bytes are kept only when the global log configuration has openRaw set. Otherwise
            // an empty array takes their place, so consumers cannot count on raw being filled.
            this.raw = Melnovel.getSingle().logConfig.openRaw ? raw : new byte[]{};
            this.step = step;
            this.data = data;
        }

        final public T device;
        final public byte[] raw;
        final public CmdType step;
        final public D data;

        public String dataToJson() {
            // serializeSpecialFloatingPointValues lets NaN and infinite values be written instead
            // of Gson throwing IllegalArgumentException. A new Gson is built on every call.
            Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            return gson.toJson(this.data);
        }
    }

    final static public class BleHistoryData<T extends List<?>> {

        public BleHistoryData(Device device, Check check, T data) {
            this.device = device;
            this.check = check;
            this.data = data;
            // The platform name is read once, at construction, and kept as a string, so the device
            // must be non-null.
            this.platform = device.getPlatform().name();
        }

        final public Device device;
        final public Check check;
        final public T data;
        final public String platform;
    }

    final static public class BleLink {

        public BleLink(Device device, DeviceProcess process) {
            this.device = device;
            this.process = process;
        }

        final public Device device;
        final public DeviceProcess process;
    }

}
