/*
 * Publishes a decoded result as a deviceData notice in the same way as ReceiveCallback. alpha
 * combines device.alpha, the stored raw bytes and decoder.balance with res into a BleNotifyData
 * and sends it through Notify.getSingle().onNext, while the constructor only keeps its three
 * arguments.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import melnovel.d;

public final class ReceiveCallbackB implements DecodeInterface {
    public final byte[] bytes;
    public final d decoder;
    public final c device;


    @Override
    public final void alpha(Object res) {
        NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData(this.device.alpha, this.bytes, this.decoder.balance, res);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, data));


    }

    public ReceiveCallbackB(c device, byte[] bytes, d decoder) {
        this.device = device;
        this.bytes = bytes;
        this.decoder = decoder;
    }
}
