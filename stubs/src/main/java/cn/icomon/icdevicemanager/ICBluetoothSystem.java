/*
 * Stand-in for the scale SDK (cn.icomon.icdevicemanager), which no reachable registry serves.
 * The SDK's Bluetooth layer: an app subclass does the GATT work and answers through the delegate
 * that the SDK hands to initBluetooth.
 */
package cn.icomon.icdevicemanager;

import android.content.Context;

import cn.icomon.icdevicemanager.model.other.ICConstant;

import java.util.List;

public class ICBluetoothSystem {

    public enum ICOPBleWriteDataType {
        ICOPBleWriteDataTypeWithResponse,
        ICOPBleWriteDataTypeWithoutResponse
    }

    public static class ICOPBleCharacteristic {
        public int property;
        public String characteristicUuid;
    }

    public interface ICBluetoothDelegate {
        void onBleState(ICConstant.ICBleState state);

        void onScanResult(String mac, String name, List services, byte[] manufacturerData, int rssi);

        void onConnectionStateChange(String mac, ICConstant.ICDeviceConnectState state);

        void onServicesDiscovered(String mac, List<String> services);

        void onCharacteristicsDiscovered(String mac, String service, List<ICOPBleCharacteristic> characteristics);

        void onUpdateNotificationState(String mac, String service, String characteristic, boolean isNotify, boolean success);

        void onCharacteristicUploadData(String mac, String service, String characteristic, byte[] data);

        void onCharacteristicWrite(String mac, String service, String characteristic, boolean success);

        void onDescriptorWrite(String mac, String characteristic, boolean success);

        void onUploadRssi(String mac, int rssi);

        void onMtuChanged(String mac, int mtu, boolean success);
    }

    private final Context context;
    protected ICBluetoothDelegate _bleDelegate;

    public ICBluetoothSystem(Context context) {
        this.context = context;
    }

    public void initBluetooth(ICBluetoothDelegate bleDelegate) {
        this._bleDelegate = bleDelegate;
    }

    public void startScan(List services) {
    }

    public void connnect(String deviceMac) {
    }

    public void discoverServices(String deviceMac) {
    }

    public void discoverCharacteristics(String deviceMac, String service) {
    }

    public void readData(String deviceMac, String service, String characteristic) {
    }

    public void writeData(String deviceMac, String service, String characteristic, byte[] data, ICOPBleWriteDataType type) {
    }

    public void setNotify(String deviceMac, String service, String characteristic, boolean isNotify) {
    }

    public void requestMtu(String deviceMac, int mtu) {
    }
}
