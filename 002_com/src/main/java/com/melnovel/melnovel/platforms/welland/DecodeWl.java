/*
 * A result-type BLE command that decodes nothing: execute casts the callback to
 * DeviceDataCallback, so any other callback type throws ClassCastException, and then reports a
 * null result.
 */
package com.melnovel.melnovel.platforms.welland;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.protocols.ble.DeviceDataCallback;

import com.melnovel.melnovel.core.interfaces.ResultCallback;

import com.melnovel.melnovel.core.abstracts.BleCommand;

public class DecodeWl extends BleCommand {
    @Override
    public CmdType getCmdType(){
        return CmdType.result;
    }

    @Override
    public void execute(ResultCallback callback) {
        DeviceDataCallback dataCallback = (DeviceDataCallback) callback;
        dataCallback.onResult(null);
    }
}
