/*
 * Turns a command result into a device-data notification. It keeps the GATT callback, the raw
 * bytes and the command. onResult pairs them with the result map in a BleNotifyData and publishes
 * it to Notify as deviceData.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

import java.util.HashMap;

import com.melnovel.melnovel.core.interfaces.ResultCallback;
import com.melnovel.melnovel.core.abstracts.BleCommand;

public final class DeviceDataCallback implements ResultCallback {
    public final byte[] bytes;
    public final BleCommand command;
    public final GattCallback gattCallback;

    public DeviceDataCallback(GattCallback gattCallback, byte[] bytes, BleCommand command) {
        this.gattCallback = gattCallback;
        this.bytes = bytes;
        this.command = command;
    }

    @Override
    public final void onResult(HashMap resultData) {
        // The device is read from the GATT callback when the result arrives, not when this object
        // is built.
        NotifyResp.BleNotifyData notifyData = new NotifyResp.BleNotifyData<>(this.gattCallback.device, this.bytes, this.command.getCmdType(), resultData);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, notifyData));
    }
}
