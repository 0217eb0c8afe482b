/*
 * Handles the "serial_join" local broadcast that SerialManager registers it for. It publishes a
 * deviceLink notification with rwIsOk for device "M10". A second later, on the shared app handler,
 * it writes a fixed seven-byte frame through the manager; that frame has the same bytes as the
 * 0x81 acknowledgement in the read loop.
 */
package com.melnovel.melnovel.protocols.serial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;

import com.melnovel.melnovel.core.configs.AppState;
import com.melnovel.melnovel.core.tools.ThreadHandlers;

/**
 * 设备一连上系统就会收到这个值
 */
public final class SerialJoinReceiver extends BroadcastReceiver {

    public final SerialManager manager;

    public SerialJoinReceiver(SerialManager m) {
        this.manager = m;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {
        NotifyResp.BleLink rt = new NotifyResp.BleLink(new SerialDevice("M10"), DeviceProcess.rwIsOk);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceLink, rt));
        ThreadHandlers holder = AppState.handlerHolder;
        Runnable runnable = () -> {
            manager.write(new byte[]{(byte) 0xaa, 0x55, 0x04, (byte) 0x81, (byte) 0xff, 0x01, (byte) 0x80});
        };
        Handler handler = holder.handler;
        // With no shared handler the frame is never sent, and write() itself does nothing until
        // the port is open.
        if (handler != null) {
            handler.postDelayed(runnable, 1000);
        }
    }
}
