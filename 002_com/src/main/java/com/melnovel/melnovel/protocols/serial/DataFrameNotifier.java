/*
 * Connects frame decoding to app notifications. SerialManager's read loop builds one instance per
 * complete frame and passes it to the DecodeTmd that parses that frame. When onResult fires, the
 * raw frame, the decoder's cmdType and the decoded map are wrapped as deviceData for device "M10"
 * and pushed to the Notify singleton.
 */
package com.melnovel.melnovel.protocols.serial;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.platforms.tmd.DecodeTmd;

import java.util.HashMap;

import com.melnovel.melnovel.core.interfaces.ResultCallback;

/**
 * 解码结果回调，转发设备数据通知
 */
public final class DataFrameNotifier implements ResultCallback {
    public final byte[] frame;
    public final DecodeTmd decoder;

    public DataFrameNotifier(byte[] frame, DecodeTmd decoder) {
        this.frame = frame;
        this.decoder = decoder;
    }

    @Override
    public final void onResult(HashMap map) {
        NotifyResp.BleNotifyData rt = new NotifyResp.BleNotifyData<>(new SerialDevice("M10"), frame, decoder.cmdType, map);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.deviceData, rt));
    }
}
