/*
 * Handles the "serial_out" local broadcast registered by SerialManager by publishing a deviceLink
 * notification with the unlink status for device "M10". It only notifies; the port stays open and
 * the read loop keeps running.
 */
package com.melnovel.melnovel.protocols.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

/**
 * 接线断开了
 */
public final class SerialOutReceiver extends BroadcastReceiver {
    public final SerialManager manager;

    public SerialOutReceiver(SerialManager m) {
        this.manager = m;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        NotifyResp.BleLink rt = new NotifyResp.BleLink(new SerialDevice("M10"), DeviceProcess.unlink);

        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, rt));
    }
}
