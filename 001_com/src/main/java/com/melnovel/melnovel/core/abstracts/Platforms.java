/*
 * Maps a device to the platform object that handles it. Device.getPlatform hands itself to the
 * static getPlatform, which recomputes the answer on every call. It derives a model key from
 * getModel and uses a string switch to pick a static instance of a concrete platform class.
 * Subclasses supply a short name, the values of types e, c and b, and getDecodeCmd, which receives
 * a BleDevice, the GATT characteristic and its raw bytes. Devices resolved to one platform share
 * one object and any state in it.
 */
package com.melnovel.melnovel.core.abstracts;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.tools.m;
import com.melnovel.melnovel.platforms.breathalyzer.PlatformBreathalyzer;
import com.melnovel.melnovel.platforms.hlw.PlatformHlw;
import com.melnovel.melnovel.platforms.ld.PlatformLd;
import com.melnovel.melnovel.platforms.pelmetix.PlatformPelmetix;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.platforms.welland.PlatformWl;
import com.melnovel.melnovel.platforms.xm.PlatformXm;
import com.melnovel.melnovel.platforms.lanrovio.PlatformYc;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import open.b;

import melnovel.a;
import melnovel.c;
import melnovel.d;
import melnovel.e;

/**
 * 设备所属平台
 */
public abstract class Platforms {
    /**
     * Public field of type a; nothing in this class assigns it, so it stays null until set from
     * outside.
     */
    public a ack;

    /**
     * 根据设备型号获取对应平台
     * @param device
     * @return
     */
    public static Platforms getPlatform(Device device)
    {
        // The key comes from element 0 of the array m.alpha returns for the model; an empty array
        // throws ArrayIndexOutOfBoundsException here.
        String[] parts = m.alpha(device.getModel());
        String model = parts [0];
        // For a YS key the second element is used instead, e.g. an array holding YS and MIWD
        // routes to PlatformMz; a one-element array throws on this read.
        if(model.equals("YS"))//YS-E5100 YS-E5200 YS-MIWD YS-T9
            model = parts [1];

        // String switch matching is case-sensitive, so "pelmetix" and "USeed" must match exactly.
        // A null model throws NullPointerException.
        switch (model) {
            // Cases group keys by target platform; most lead to PlatformTmd.INSTANCE, and some
            // platforms expose their instance under other field names (counter, cache, amount,
            // instance).
            case "912M":
            case "163D":
                return PlatformTmd.INSTANCE;
            case "E263":
            case "E22017":
                return PlatformWl.INSTANCE;
            case "Y163D":
                return PlatformTmd.INSTANCE;
            case "Y906":
            case "Y911":
                return PlatformTmd.INSTANCE;
            case "Y920":
                return PlatformTmd.INSTANCE;
            case "Y921":
                return PlatformTmd.INSTANCE;
            case "Y916":
                return PlatformTmd.INSTANCE;
            case "Y917":
                return PlatformTmd.INSTANCE;
            case "GLM":
                return PlatformTmd.INSTANCE;
            case "ATSF":
            case "EATSF":
                return PlatformBreathalyzer.counter;
            case "E5200YC":
            case "E5100YC":
            case "E5200YA":
            case "E5100YD1":
                return PlatformHlw.INSTANCE;
            case "Y610B":
            case "Y623B":
                return PlatformTmd.INSTANCE;
            case "MIWD":
                return PlatformMz.INSTANCE;
            case "M3":
            case "M5":
            case "T9":
                return PlatformYc.INSTANCE;
            case "WBP" :
                return PlatformXm.cache;
            case "USeed":
                return PlatformLd.amount;
            case "T20":
                return PlatformYc.INSTANCE;
            case "M10":
                return PlatformTmd.INSTANCE;
            case "ET28L":
                return PlatformTmd.INSTANCE;
            case "YMZ01":
                return PlatformMz.INSTANCE;
            case "YMZ02":
                return PlatformTmd.INSTANCE;
            case "pelmetix":
                return PlatformPelmetix.instance;
            // Unknown models fall back to PlatformTmd.INSTANCE, so this method never returns null.
            // Many explicit cases above return the same instance as this default.
            default:
                return PlatformTmd.INSTANCE;
        }
    }
    /**
     * Short platform label; NotifyResp.BleHistoryData copies it into its platform field when
     * constructed.
     */
    public abstract String sortName();

    public abstract e getServiceUdid();

    public abstract c getCheckSign();

    /**
     * 解析设备返回的数据
     * @param device
     * @param characteristic
     * @param value
     * @return
     */
    public abstract d getDecodeCmd(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value);

    public abstract b getBleInterface();
}
