/*
 * Keeps the app's device lists in one shared instance: BLE devices seen while scanning, BLE
 * devices bound by the caller, and Wi-Fi devices. Scan results arrive through addSearchDevice, and
 * binding moves a device from the search list into the bound list. Every change to either BLE list
 * is published through Notify under its own type. MAC comparisons ignore case, while SSID lookups
 * match exactly. The init methods do nothing unless Melnovel reports it is verified.
 */
package com.melnovel.melnovel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.l;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Devices {
    public final l connector;

    public static Devices getSingle() {
        return instance;
    }

    public static final Devices instance = new Devices();

    public Devices() {
        this.searchDevices = new ArrayList<>();
        this.connector = new l();
    }

    public final ArrayList<BleDevice> searchDevices;
    public List<BleDevice> bindDevices = new ArrayList<>();
    public List<WifiDevice> wifiDevices = new ArrayList<>();

    public void initDevices(List<BleDevice> devices) {
        if (!Melnovel.getSingle().verifyOk())
            return;
        // Keeps the caller's list object itself, so later adds and removals here change that list.
        this.bindDevices = devices;
        // Binding a new list immediately starts a connect pass over all of its devices.
        allAction(true);
    }

    public void addSearchDevice(BluetoothDevice device, ScanResult result) {
        // Deduplicates by MAC, ignoring case, so only the first sighting of an address is kept and
        // repeat advertisements send no notification.
        if ((searchDevices.stream().filter(item -> item.getMac().toUpperCase().equals(device.getAddress().toUpperCase()))).count() > 0) return;
        searchDevices.add(new BleDevice(device, new AdvertisementData(result)));
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices));
    }

    public void updateBindDevice(BleDevice device, boolean isAdd) {
        // Takes the device out of the search list whether or not it is being added.
        boolean remove = searchDevices.removeIf(bleDevice -> bleDevice.getMac().toUpperCase().equals(device.getMac().toUpperCase()));
        List<BleDevice> devices = bindDevices.stream().filter(item -> item.getMac().toUpperCase().equals(device.getMac().toUpperCase())).collect(Collectors.toList());
        // The device is appended only when isAdd is true and no bound device has the same MAC;
        // with isAdd false nothing is removed, but the bound list is still re-published.
        if (devices.isEmpty()&&isAdd)
            bindDevices.add(device);
        // The search list is re-published only when something was actually removed from it.
        if (remove)
            Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices));
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bindDevices, bindDevices));
    }


    @SuppressLint("MissingPermission")
    public void allAction(Boolean isConnect) {
        Thread.currentThread().getName();
        if (isConnect) {
            connector.alpha(bindDevices, BleDevice::connect, new ConnectCallback());
        } else {
            // Sets connector.counter before the disconnect pass; the connect path leaves it
            // untouched.
            connector.counter.set(true);
            connector.alpha(bindDevices, item -> item.disConnect(true), new DisconnectCallback());
        }
    }

    public void delDevice(BleDevice device) {
        // Disconnects before dropping the device from the bound list.
        device.disConnect(true);
        bindDevices.remove(device);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bindDevices, bindDevices));
    }

    public void delWithMac(String mac) {
        // The predicate disconnects each device whose MAC matches before it is removed.
        bindDevices.removeIf(new MacMatchPredicate(mac));
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bindDevices, bindDevices));
    }

    public BleDevice getDeviceWithMac(String mac) {
        List<BleDevice> devices = new ArrayList<>();
        devices.addAll(bindDevices);
        devices.addAll(searchDevices);
        // Bound devices are added first, so a MAC present in both lists returns the bound entry;
        // null when neither list has it.
        List<BleDevice> v = devices.stream().filter(item -> item.getMac().toUpperCase().equals(mac.toUpperCase())).collect(Collectors.toList());
        if (v.size() == 0)
            return null;
        return v.get(0);
    }

    public void initWifiDevices(List<WifiDevice> devices) {
        if (!Melnovel.getSingle().verifyOk())
            return;
        this.wifiDevices = devices;
    }

    public WifiDevice getDeviceWithSSID(String ssid) {
        // When no SSID matches, a new WifiDevice is returned but is not added to wifiDevices.
        List<WifiDevice> devices = wifiDevices.stream().filter(item -> item.SSID.equals(ssid)).collect(Collectors.toList());
        WifiDevice wifiDevice;
        if (devices.size() == 0)
            wifiDevice = new WifiDevice(ssid);
        else
            wifiDevice = devices.get(0);
        return wifiDevice;
    }

}
