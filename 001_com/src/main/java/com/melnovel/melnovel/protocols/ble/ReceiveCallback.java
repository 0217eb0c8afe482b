/*
 * Publishes a decoder's result for one received packet as a deviceData notice on Notify. alpha
 * wraps device.alpha, the raw bytes and decoder.balance together with the decoded result res in a
 * BleNotifyData, and the constructor only stores its three inputs.
 */
package com.melnovel.melnovel.protocols.ble;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.interfaces.DecodeInterface;
import com.melnovel.melnovel.core.models.NotifyResp;

import melnovel.d;

/**
 * bluetooth receive  callback
 */
public final class ReceiveCallback implements DecodeInterface {
    public final byte[] bytes;
    public final d decoder;
    public final c device;

    @Override
    public final void alpha(Object res) {
        NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData(this.device.alpha, this.bytes, this.decoder.balance, res);
        Notify.getSingle().onNext(new NotifyResp(NotifyType.deviceData, data));
    }

    public ReceiveCallback(c device, byte[] bytes, d decoder) {
        this.device = device;
        this.bytes = bytes;
        this.decoder = decoder;
    }
}
