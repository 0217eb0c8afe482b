/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 * The manager drives the app's ICBluetoothSystem through discovery and notifications for each added
 * device, and turns the bytes a scale notifies into weight data for the delegate. Its own plain
 * frame: weight in tens of grams (2 bytes, big-endian), then 1 when the reading is stable.
 */
package cn.icomon.icdevicemanager;

import cn.icomon.icdevicemanager.model.data.ICWeightData;
import cn.icomon.icdevicemanager.model.device.ICDevice;
import cn.icomon.icdevicemanager.model.device.ICUserInfo;
import cn.icomon.icdevicemanager.model.other.ICConstant;
import cn.icomon.icdevicemanager.model.other.ICDeviceManagerConfig;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ICDeviceManager {
    private static final ICDeviceManager shared = new ICDeviceManager();

    public static ICDeviceManager shared() {
        return shared;
    }

    private final Set<String> devices = new CopyOnWriteArraySet<>();
    private final ICBodyFatAlgorithmsManager algorithms = new ICBodyFatAlgorithmsManager();
    private ICDeviceManagerDelegate delegate;
    private ICBluetoothSystem bluetooth;
    private ICUserInfo userInfo;

    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public void initMgr(ICBluetoothSystem bluetooth, ICDeviceManagerConfig config) {
        this.bluetooth = bluetooth;
        bluetooth.initBluetooth(new Link());
        if (delegate != null) delegate.onInitFinish(true);
    }

    public void updateUserInfo(ICUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void addDevice(ICDevice device, ICConstant.ICAddDeviceCallBack callBack) {
        boolean added = devices.add(device.macAddr);
        callBack.onCallBack(device, added ? ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess : ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeFailedAndExist);
    }

    public void removeDevice(ICDevice device, ICConstant.ICRemoveDeviceCallBack callBack) {
        boolean removed = devices.remove(device.macAddr);
        callBack.onCallBack(device, removed ? ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess : ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeFailedAndNotExist);
    }

    public ICBodyFatAlgorithmsManager getBodyFatAlgorithmsManager() {
        return algorithms;
    }

    private ICDevice device(String mac) {
        ICDevice device = new ICDevice();
        device.macAddr = mac;
        return device;
    }

    /**
     * What the app's Bluetooth layer reports back to the SDK.
     */
    private final class Link implements ICBluetoothSystem.ICBluetoothDelegate {
        @Override
        public void onBleState(ICConstant.ICBleState state) {
            if (delegate != null) delegate.onBleState(state);
        }

        @Override
        public void onScanResult(String mac, String name, List services, byte[] manufacturerData, int rssi) {
        }

        @Override
        public void onConnectionStateChange(String mac, ICConstant.ICDeviceConnectState state) {
            if (!devices.contains(mac)) return;
            if (delegate != null) delegate.onDeviceConnectionChanged(device(mac), state);
            if (state == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                bluetooth.discoverServices(mac);
            }
        }

        @Override
        public void onServicesDiscovered(String mac, List<String> services) {
            for (String service : services) {
                bluetooth.discoverCharacteristics(mac, service);
            }
        }

        @Override
        public void onCharacteristicsDiscovered(String mac, String service, List<ICBluetoothSystem.ICOPBleCharacteristic> characteristics) {
            for (ICBluetoothSystem.ICOPBleCharacteristic characteristic : characteristics) {
                // notify (0x10) or indicate (0x20)
                if ((characteristic.property & 0x30) != 0) {
                    bluetooth.setNotify(mac, service, characteristic.characteristicUuid, true);
                }
            }
        }

        @Override
        public void onUpdateNotificationState(String mac, String service, String characteristic, boolean isNotify, boolean success) {
        }

        @Override
        public void onCharacteristicUploadData(String mac, String service, String characteristic, byte[] data) {
            if (data == null || data.length < 3 || delegate == null) return;
            ICWeightData weight = new ICWeightData();
            weight.weight_kg = (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) / 100.0;
            weight.isStabilized = data[2] == 1;
            weight.time = System.currentTimeMillis() / 1000;
            if (weight.isStabilized) {
                delegate.onReceiveWeightData(device(mac), algorithms.reCalcBodyFatWithWeightData(weight, userInfo));
            } else {
                delegate.onReceiveMeasureStepData(device(mac), ICConstant.ICMeasureStep.ICMeasureStepMeasureWeightData, weight);
            }
        }

        @Override
        public void onCharacteristicWrite(String mac, String service, String characteristic, boolean success) {
        }

        @Override
        public void onDescriptorWrite(String mac, String characteristic, boolean success) {
        }

        @Override
        public void onUploadRssi(String mac, int rssi) {
            if (delegate != null) delegate.onReceiveRSSI(device(mac), rssi);
        }

        @Override
        public void onMtuChanged(String mac, int mtu, boolean success) {
        }
    }
}
