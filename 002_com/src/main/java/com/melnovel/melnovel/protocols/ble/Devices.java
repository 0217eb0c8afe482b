/*
 * Process-wide registry of BLE devices found by scanning, BLE devices that are bound, and Wi-Fi
 * devices. Each method that changes the found or bound lists, and allAction, publishes the current
 * list through Notify as searchDevices or bindDevices. Devices are matched by MAC address, except
 * Wi-Fi devices, which are matched by SSID. BleDevice's MAC constructor reads this registry to
 * reuse an existing BluetoothDevice.
 */
package com.melnovel.melnovel.protocols.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 设备管理列表
 **/
public class Devices {
    /**
     * The single shared instance; getSingle returns it.
     */
    public static final Devices instance = new Devices();
    public final ArrayList<BleDevice> foundDevices = new ArrayList<>();
    /**
     * Replaced wholesale by initDevices, which stores the caller's list itself. Later adds and
     * removes therefore act on that list, so it must be mutable.
     */
    public List<BleDevice> bindDevices = new ArrayList<>();
    public List<WifiDevice> wifiDevices = new ArrayList<>();
    public static Devices getSingle() {
        return Devices.instance;
    }

    /// 初始化本地缓存蓝牙设备列表
    public void initDevices(List<BleDevice> devices) {
        this.bindDevices = devices;
        // Loading the cached devices also starts a connection to every one of them.
        this.allAction(Boolean.TRUE);
    }

    public void addSearchDevice(BluetoothDevice ble, ScanResult result) {
        // 当搜索到的设备已经存在，那么就不会再加入列表
        Long deviceCount = this.foundDevices.stream().filter(device -> device.getMac().equals(ble.getAddress())).count();
        if (deviceCount > 0) return;
        this.foundDevices.add(new BleDevice(ble, new AdvertisementData(result)));
        NotifyResp<ArrayList<BleDevice>> notifyData = new NotifyResp<>(NotifyType.searchDevices, this.foundDevices);
        Notify.getSingle().onNext(notifyData);
    }


    //操作 --------------执行完后，发布事件到中心-----   完成设备状态设置
    public void updateBindDevice(BleDevice device, boolean isBind) {
        //删除待绑定的设备
        boolean isRemove = this.foundDevices.removeIf(item -> item.getMac().equals(device.getMac()));
        //增加已绑定的设备
        List<BleDevice> devices = this.bindDevices.stream().filter(item -> item.getMac().equals(device.getMac())).collect(Collectors.toList());
        if (devices.isEmpty() && isBind) { this.bindDevices.add(device); }
        if (isRemove) {
            NotifyResp<ArrayList<BleDevice>> notifyData = new NotifyResp<>(NotifyType.searchDevices, this.foundDevices);
            Notify.getSingle().onNext(notifyData);
        }
        NotifyResp<List<BleDevice>> notifyData = new NotifyResp<>(NotifyType.bindDevices, this.bindDevices);
        Notify.getSingle().onNext(notifyData);
    }


    @SuppressLint("MissingPermission")
    public void allAction(Boolean isConnect)
    {
        Thread.currentThread().getName();
        // isConnect is unboxed here, so a null argument throws NullPointerException.
        if (isConnect) {
            this.bindDevices.forEach(BleDevice::connect);
        }
        else {
            // Passing true marks each disconnect as manual.
            this.bindDevices.forEach(device -> device.disConnect(true));
        }
        NotifyResp<List<BleDevice>> notifyData = new NotifyResp<>(NotifyType.bindDevices, this.bindDevices);
        Notify.getSingle().onNext(notifyData);
    }

    //删除指定蓝牙设备
    public void delDevice(BleDevice device) {
        // Disconnects before removing, and the removal is by equals on the given object.
        device.disConnect(true);
        this.bindDevices.remove(device);
        NotifyResp<List<BleDevice>> notifyData = new NotifyResp<>(NotifyType.bindDevices, this.bindDevices);
        Notify.getSingle().onNext(notifyData);
    }

    //删除指定蓝牙设备
    public void delWithMac(String mac) {
        // Removes the entries that match the MAC, without disconnecting them, unlike delDevice.
        this.bindDevices.removeIf(new MacMatchFilter(mac));
        NotifyResp<List<BleDevice>> notifyData = new NotifyResp<>(NotifyType.bindDevices, this.bindDevices);
        Notify.getSingle().onNext(notifyData);
    }

    /**
     * Bound devices are searched before found ones, so a bound entry wins when both lists hold the
     * MAC. Returns null when neither list has it.
     */
    public BleDevice getDeviceWithMac(String mac) {
        List<BleDevice> allDevices = new ArrayList<>();
        allDevices.addAll(this.bindDevices);
        allDevices.addAll(this.foundDevices);
        List<BleDevice> devices = allDevices.stream().filter(device -> device.getMac().equals(mac)).collect(Collectors.toList());
        if (devices.size() == 0) {
            return null;
        }
        return devices.get(0);
    }

    // ----------WIFI相关方法----------

    //初始化wifi列表
    public void initWifiDevices(List<WifiDevice> devices) {this.wifiDevices = devices;}

    /**
     * Never returns null. An unknown SSID yields a new WifiDevice that is not added to
     * wifiDevices, so repeated calls return distinct objects.
     */
    public WifiDevice getDeviceWithSSID(String SSID) {
        List<WifiDevice> devices = this.wifiDevices.stream().filter(device -> device.SSID.equals(SSID)).collect(Collectors.toList());
        if (devices.size() == 0) {
            return new WifiDevice(SSID);
        }
        return devices.get(0);
    }
}
