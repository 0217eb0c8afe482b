/*
 * Answers the ICDeviceManager library's Bluetooth requests with devices the SDK already tracks,
 * and turns the library's measurement callbacks into SDK notifications. Each request finds the
 * BleDevice by MAC in the Devices singleton and acts on its Android BluetoothGatt. Answers go back
 * through _bleDelegate, either at once or, for queued GATT operations, later through PlatformWl's
 * PlatformApi, which reaches the delegate via getBleDelegate. Weight and measure-step results are
 * copied into maps with Gson and published on the Notify singleton. Two fields are shared with
 * PlatformWl: scanDevice, the only device a scan can report, and lastWeightData, the reading its
 * recalculation command reuses.
 */
package com.melnovel.melnovel.platforms.welland;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import cn.icomon.icdevicemanager.ICBluetoothSystem;
import cn.icomon.icdevicemanager.ICDeviceManagerDelegate;
import cn.icomon.icdevicemanager.model.data.ICCoordData;
import cn.icomon.icdevicemanager.model.data.ICKitchenScaleData;
import cn.icomon.icdevicemanager.model.data.ICRulerData;
import cn.icomon.icdevicemanager.model.data.ICSkipData;
import cn.icomon.icdevicemanager.model.data.ICWeightCenterData;
import cn.icomon.icdevicemanager.model.data.ICWeightData;
import cn.icomon.icdevicemanager.model.data.ICWeightHistoryData;
import cn.icomon.icdevicemanager.model.device.ICDevice;
import cn.icomon.icdevicemanager.model.device.ICDeviceInfo;
import cn.icomon.icdevicemanager.model.device.ICUserInfo;
import cn.icomon.icdevicemanager.model.other.ICConstant;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.gson.Gson;
import com.melnovel.melnovel.Notify;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

// Routes the ICDeviceManager Bluetooth layer through the SDK's own BLE devices.
public class ICBleBridge extends ICBluetoothSystem implements ICDeviceManagerDelegate {
    /**
     * The single device that startScan reports. PlatformWl's add-device callback sets it once the
     * manager accepts a linked device, and its remove callback clears it. While it is null, scans
     * report nothing.
     */
    public BleDevice scanDevice;
    /**
     * Latest weight reading from either data callback. PlatformWl's recalculation command feeds it
     * back into the body-fat algorithm.
     */
    public ICWeightData lastWeightData;

    /**
     * Exposes the superclass delegate so that PlatformWl can forward GATT results that arrive
     * asynchronously from Android.
     */
    public ICBluetoothSystem.ICBluetoothDelegate getBleDelegate() {
        return _bleDelegate;
    }

    public ICBleBridge(Context context) {
        super(context);
    }

    @Override
    public void initBluetooth(ICBluetoothSystem.ICBluetoothDelegate bleDelegate) {
        super.initBluetooth(bleDelegate);
        // Powered-on is reported straight after init, whatever the real adapter state, because the
        // radio is driven by the SDK's own device layer rather than by this class.
        _bleDelegate.onBleState(ICConstant.ICBleState.ICBleStatePoweredOn);
    }

    @Override
    public void connnect(String deviceMac) {
        // No link is opened here; the current state of an already known device is reported
        // instead. An unknown MAC gets no answer at all.
        Device device = Devices.getSingle().getDeviceWithMac(deviceMac);
        if (device == null) return;
        // Only STATE_DISCONNECTED maps to disconnected; any other Android state, including
        // connecting, is reported as connected.
        _bleDelegate.onConnectionStateChange(deviceMac, device.state == BluetoothProfile.STATE_DISCONNECTED ? ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected : ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
    }

    @Override
    public void startScan(List services) {
        super.startScan(services);
        services.toString();
        if (scanDevice == null) return;
        // At most one result is ever reported, whatever service filter was passed, and it uses the
        // stored advertisement data with a fixed final argument of 1.
        _bleDelegate.onScanResult(scanDevice.getMac(), scanDevice.getModel(), scanDevice.advertisementData.getkCBAdvDataServiceUUIDs(), scanDevice.advertisementData.getkCBAdvDataManufacturerData(), 1);
    }

    @Override
    public void discoverServices(String deviceMac) {
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        if (device == null) {
            return;
        }
        // This only starts discovery. The service list reaches the delegate later through
        // PlatformWl's onServices, and an unknown MAC is ignored.
        device.getGatt().discoverServices();
    }

    @Override
    public void discoverCharacteristics(String deviceMac, String service) {
        super.discoverCharacteristics(deviceMac, service);
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        // Precondition: the MAC is known and discovery has finished, so that the service is in the
        // GATT cache. Unlike discoverServices, there is no null check here.
        BluetoothGattService serv = device.getGatt().getService(UUID.fromString(service));
        // Each characteristic is reduced to its property bitmask and UUID string, and the whole
        // list is answered synchronously.
        List<ICBluetoothSystem.ICOPBleCharacteristic> icopBleCharacteristics = serv.getCharacteristics().stream().map(characteristic -> {
            ICBluetoothSystem.ICOPBleCharacteristic icopBleCharacteristic = new ICBluetoothSystem.ICOPBleCharacteristic();
            icopBleCharacteristic.property = characteristic.getProperties();
            icopBleCharacteristic.characteristicUuid = characteristic.getUuid().toString();
            return icopBleCharacteristic;
        }).collect(Collectors.toList());
        _bleDelegate.onCharacteristicsDiscovered(deviceMac, service, icopBleCharacteristics);
    }

    @Override
    public void readData(String deviceMac, String service, String characteristic) {
        super.readData(deviceMac, service, characteristic);
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        BluetoothGattCharacteristic characteristic1 = device.getGatt().getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
        // The read goes ahead only if the characteristic is readable and Android queues it, and
        // the value then arrives later through PlatformWl's onRead. Otherwise null data is
        // reported immediately.
        if ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) > 0 && device.getGatt().readCharacteristic(characteristic1)) return;
        _bleDelegate.onCharacteristicUploadData(deviceMac, service, characteristic, null);
    }

    @Override
    public void writeData(String deviceMac, String service, String characteristic, byte[] data, ICBluetoothSystem.ICOPBleWriteDataType type) {
        super.writeData(deviceMac, service, characteristic, data, type);
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        BluetoothGattCharacteristic characteristic1 = device.getGatt().getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
        // Writes always go without response, whichever type the manager asked for.
        characteristic1.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        characteristic1.setValue(data);
        ByteTool.bytesToHex(data);
        // A queued write is confirmed later through PlatformWl's onWrite. Only a refusal to queue
        // is reported here, as false.
        if (device.getGatt().writeCharacteristic(characteristic1)) return;
        _bleDelegate.onCharacteristicWrite(deviceMac, service, characteristic, false);
    }

    @Override
    public void setNotify(String deviceMac, String service, String characteristic, boolean isNotify) {
        super.setNotify(deviceMac, service, characteristic, isNotify);
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        BluetoothGattCharacteristic characteristic1 = device.getGatt().getService(UUID.fromString(service)).getCharacteristic(UUID.fromString(characteristic));
        // Fails at once if the characteristic supports neither notify nor indicate, or if Android
        // refuses to switch the local listener.
        if ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) <= 0 && (characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) <= 0 || !device.getGatt().setCharacteristicNotification(characteristic1, isNotify)) {
            _bleDelegate.onUpdateNotificationState(deviceMac, service, characteristic, isNotify, false);
            return;
        }
        List<BluetoothGattDescriptor> des = characteristic1.getDescriptors();
        // If the characteristic has no descriptors, nothing is written to the peer, but success is
        // still reported below.
        if (des != null && des.size() > 0) {
            for (BluetoothGattDescriptor de : des) {
                // Only the client configuration descriptor takes the subscription.
                if (!de.getUuid().equals(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))) continue;
                byte[] value = null;
                // Indicate is checked after notify, so a characteristic offering both ends up
                // subscribed for indications. For example, with isNotify true the value becomes
                // ENABLE_INDICATION_VALUE. Disabling writes DISABLE_NOTIFICATION_VALUE in either
                // branch.
                if ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    value = isNotify ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                }
                if ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    value = isNotify ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                }
                de.setValue(value);
                // The return value is not checked. The result of the descriptor write comes back
                // separately through PlatformWl's onDescriptorWrite.
                device.getGatt().writeDescriptor(de);
            }
        }
        // Success is reported as soon as the local listener is switched, before any descriptor
        // write completes.
        _bleDelegate.onUpdateNotificationState(deviceMac, service, characteristic, isNotify, true);
    }

    @Override
    public void requestMtu(String deviceMac, int mtu) {
        BleDevice device = Devices.getSingle().getDeviceWithMac(deviceMac);
        // The negotiated size arrives later through PlatformWl's onMtu. The device must be known,
        // as there is no null check.
        device.getGatt().requestMtu(mtu);
    }

    @Override
    public void onInitFinish(boolean bSuccess) {
    }

    @Override
    public void onBleState(ICConstant.ICBleState state) {
        state.name();
    }

    @Override
    public void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state) {
        String macAddr = device.macAddr;
        state.name();
    }

    @Override
    public void onNodeConnectionChanged(ICDevice device, int node, ICConstant.ICDeviceConnectState state) {
        String macAddr = device.macAddr;
        state.name();
    }

    @Override
    public void onReceiveWeightData(ICDevice device, ICWeightData data) {
        // Kept so that the recalculation command in PlatformWl can reuse it.
        lastWeightData = data;
        String macAddr = device.macAddr;
        data.toString();
        // Gson turns every serialised field of the reading into a JSON object. Its entries are
        // then copied into a HashMap so that the extra keys below can be added.
        HashMap datas = new HashMap<>(new Gson().toJsonTree(data).getAsJsonObject().asMap());
        // A stabilised reading counts as the end of measurement and is sent as a result. For
        // example, isStabilized false gives step ICMeasureStepMeasureWeightData and
        // CmdType.countDown.
        datas.put("step", data.isStabilized ? "ICMeasureStepMeasureOver" : "ICMeasureStepMeasureWeightData");
        // The check label and checkCode are constants, the same as in onReceiveMeasureStepData, so
        // consumers see identical values from both paths.
        datas.put("check", "体脂");
        datas.put("checkCode", String.valueOf(32));
        // Lookup is by the library's MAC. If the SDK does not know the device, device1 is null and
        // is passed on as it is.
        BleDevice device1 = Devices.getSingle().getDeviceWithMac(device.macAddr);
        // Raw bytes are empty because the payload is the decoded map.
        NotifyResp.BleNotifyData bleNotifyData = new NotifyResp.BleNotifyData(device1, new byte[0], data.isStabilized ? CmdType.result : CmdType.countDown, datas);
        NotifyResp resp = new NotifyResp(true, "获取成功", NotifyType.deviceData, bleNotifyData);
        // Published as a successful deviceData notification to whatever subscribes to the Notify
        // singleton.
        Notify.getSingle().onNext(resp);
    }

    /**
     * This and the other empty callbacks below drop their data, so only weight and measure-step
     * events reach Notify.
     */
    @Override
    public void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data) {
    }

    @Override
    public void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit) {
    }

    @Override
    public void onReceiveCoordData(ICDevice device, ICCoordData data) {
    }

    @Override
    public void onReceiveRulerData(ICDevice device, ICRulerData data) {
    }

    @Override
    public void onReceiveRulerHistoryData(ICDevice device, ICRulerData data) {
    }

    @Override
    public void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data) {
    }

    @Override
    public void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit) {
    }

    @Override
    public void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit) {
    }

    @Override
    public void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode) {
    }

    @Override
    public void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data) {
        // Steps can carry objects other than weight data. Only an ICWeightData replaces
        // lastWeightData.
        if (data instanceof ICWeightData) {
            lastWeightData = (ICWeightData) data;
        }
        String macAddr = device.macAddr;
        step.name();
        data.toString();
        // The payload must serialise to a JSON object, because getAsJsonObject fails for any other
        // JSON type.
        HashMap datas = new HashMap<>(new Gson().toJsonTree(data).getAsJsonObject().asMap());
        datas.put("step", step.name());
        datas.put("check", "体脂");
        datas.put("checkCode", String.valueOf(32));
        BleDevice device1 = Devices.getSingle().getDeviceWithMac(device.macAddr);
        // Only ICMeasureStepMeasureOver is sent as a result. Every other step, for example
        // ICMeasureStepMeasureWeightData, is sent as countDown.
        NotifyResp.BleNotifyData bleNotifyData = new NotifyResp.BleNotifyData(device1, new byte[0], step == ICConstant.ICMeasureStep.ICMeasureStepMeasureOver ? CmdType.result : CmdType.countDown, datas);
        NotifyResp resp = new NotifyResp(true, "获取成功", NotifyType.deviceData, bleNotifyData);
        Notify.getSingle().onNext(resp);
    }

    @Override
    public void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data) {
    }

    @Override
    public void onReceiveSkipData(ICDevice device, ICSkipData data) {
    }

    @Override
    public void onReceiveHistorySkipData(ICDevice device, ICSkipData data) {
    }

    @Override
    public void onReceiveBattery(ICDevice device, int battery, Object ext) {
    }

    @Override
    public void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent) {
    }

    @Override
    public void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo deviceInfo) {
        deviceInfo.toString();
    }

    @Override
    public void onReceiveDebugData(ICDevice device, int state, Object ext) {
        String macAddr = device.macAddr;
        ext.toString();
    }

    @Override
    public void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState state) {
    }

    @Override
    public void onReceiveHR(ICDevice device, int hr) {
    }

    @Override
    public void onReceiveUserInfo(ICDevice device, ICUserInfo userInfo) {
    }

    @Override
    public void onReceiveUserInfoList(ICDevice device, List userInfoList) {
    }

    @Override
    public void onReceiveRSSI(ICDevice device, int rssi) {
    }

    @Override
    public void onReceiveDeviceLightSetting(ICDevice device, Object ext) {
    }
}
