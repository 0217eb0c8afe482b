/*
 * Keeps one in-memory registry of BLE devices keyed by upper-cased MAC, plus the set of those MACs
 * that are bound; any device in the map whose MAC is not bound counts as a search result. Scan
 * results, bind and unbind calls and a full reload all edit these two collections, and each change
 * republishes the bound list, the search list or both through Notify. A separate list of WiFi
 * devices is kept for lookup by SSID.
 */
package com.melnovel.melnovel;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class Devices {

    public static final Devices instance = new Devices();

    /**
     * Holds scanned and bound devices alike; keys are upper-cased and a null MAC becomes the empty
     * key, so all null-MAC devices share one entry. Insertion order is kept, so both published
     * lists come out in the order devices first appeared.
     */
    public final LinkedHashMap<String,BleDevice> devicesByMac = new LinkedHashMap<>();
    public final LinkedHashSet<String> bindMacs =new LinkedHashSet<>();

    public static Devices getSingle() {
        return instance;
    }

    public void  initDevices(List<BleDevice> devices) {
        if(!Melnovel.getSingle().verifyOk()) {
            return;
        }
        // Disconnects the old bound devices before clearing, because once bindMacs is cleared
        // allAction can no longer reach them.
        allAction(false);
        devicesByMac.clear();
        bindMacs.clear();
        if(devices!=null) {
            for (BleDevice bleDevice :devices) {
                String mac = bleDevice.getMac();
                mac = mac==null ? "" : mac.toUpperCase();
                devicesByMac.put(mac,bleDevice);
                bindMacs.add(mac);
            }
        }
        allAction(true);
        notifyBindDevices();
        // After a reload every map entry is bound, so the search list published here is empty
        // until new scan results arrive.
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices()));
    }

    public void addSearchDevice(ScanResult result) {
        BluetoothDevice bluetoothDevice = result.getDevice();
        String mac = bluetoothDevice.getAddress();
        mac = mac==null ? "" : mac.toUpperCase();
        // A MAC already present, whether scanned or bound, is ignored, so repeated advertisements
        // neither replace the first entry nor send another notification.
        if(devicesByMac.containsKey(mac)) return;
        AdvertisementData advertisementData = new AdvertisementData(result);
        BleDevice bleDevice = new BleDevice(bluetoothDevice,advertisementData);
        devicesByMac.put(mac,bleDevice);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices()));
    }

    public void addedBindDevice(BleDevice bleDevice) {
        String mac = bleDevice.getMac();
        mac = mac==null ? "" : mac.toUpperCase();
        // Putting over a scanned entry with the same MAC keeps its map position and moves it from
        // the search list to the bound list.
        devicesByMac.put(mac,bleDevice);
        bindMacs.add(mac);
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices()));
        notifyBindDevices();
    }

    /**
     * The entry stays in the map, so an unbound device reappears in the search list; an unknown
     * MAC changes nothing, but both lists are still published.
     */
    public void delWithMac(String mac) {
        mac = mac==null ? "" : mac.toUpperCase();
        BleDevice bleDevice = devicesByMac.get(mac);
        if(bleDevice!=null) {
            bleDevice.disConnect();
            bindMacs.remove(mac);
        }
        notifyBindDevices();
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.searchDevices, searchDevices()));
    }

    public BleDevice getDeviceWithMac(String mac) {
        if(mac==null) {
            return null;
        }
        return devicesByMac.get(mac.toUpperCase());
    }

    public List<BleDevice> bindDevices() {
        List<BleDevice> dields = new ArrayList<>();
        for (String mac:bindMacs) {
            BleDevice bleDevice = devicesByMac.get(mac);
            if(bleDevice!=null) dields.add(bleDevice);
        }
        return dields;
    }

    public List<BleDevice> searchDevices() {
        List<BleDevice> dields = new ArrayList<>();
        for (Map.Entry<String,BleDevice> entry : devicesByMac.entrySet()) {
            if(!bindMacs.contains(entry.getKey())) {
                dields.add(entry.getValue());
            }
        }
        return dields;
    }

    @SuppressLint("MissingPermission")
    public void allAction(boolean connect) {
        if(bindMacs.isEmpty()) {
            return;
        }
        String name = Thread.currentThread().getName();
        for (String mac : bindMacs) {
            BleDevice bleDevice = devicesByMac.get(mac);
            if(bleDevice==null) {
                continue;
            }
            if(connect) {
                bleDevice.connect();
            }else {
                bleDevice.disConnect();
            }
        }
    }

    public void notifyBindDevices() {
        Notify.getSingle().onNext(new NotifyResp<>(NotifyType.bindDevices, bindDevices()));
    }

    // WIFI 设备表
    public List<WifiDevice> wifiDevices = new ArrayList<>();

    public void initWifiDevices(List<WifiDevice> devices) {
        if(devices == null) {
            devices = new ArrayList<>();
        }
        wifiDevices = devices;
    }

    /**
     * Never returns null: a null SSID gives a device with an empty SSID, and an SSID not in the
     * list gives a new device that is not added to wifiDevices, so each miss returns a fresh
     * object.
     */
    public WifiDevice getDeviceWithSSID(String SSID) {
        if(SSID == null) {
            return new WifiDevice("");
        }
        for (WifiDevice wd : wifiDevices) {
            if(SSID.equals(wd.SSID)) {
                return wd;
            }
        }
        return new WifiDevice(SSID);
    }

}
