/*
 * Plugs the ICDeviceManager library into the SDK as a device platform. The singleton constructor
 * builds the user profile, registers ICBleBridge as the manager's delegate and passes it to
 * initMgr. The PlatformApi callback forwards Android GATT events from BleDevices to the bridge's
 * delegate, and it adds the device to the manager, or removes it, when the link state changes; the
 * manager's callbacks then set or clear the bridge's scanDevice. The descriptor writer, packet
 * handler and command factory are null, so decoding is left to the manager. The one command
 * recalculates body fat from the bridge's last reading.
 */
package com.melnovel.melnovel.platforms.welland;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import cn.icomon.icdevicemanager.ICDeviceManager;
import cn.icomon.icdevicemanager.model.data.ICWeightData;
import cn.icomon.icdevicemanager.model.device.ICDevice;
import cn.icomon.icdevicemanager.model.device.ICUserInfo;
import cn.icomon.icdevicemanager.model.other.ICConstant;
import cn.icomon.icdevicemanager.model.other.ICDeviceManagerConfig;

import com.melnovel.melnovel.core.abstracts.Device;
import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.melnovel.melnovel.core.abstracts.PlatformApi;
import com.melnovel.melnovel.core.interfaces.MessageSender;

import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformWl extends DevicePlatform {
    /**
     * Holds only the recalculation command, in a fixed-size list from Arrays.asList.
     */
    public final List commands;
    /**
     * Eager singleton: loading the class runs the constructor, which reads Melnovel's context and
     * current user, so both must already be available.
     */
    public static final PlatformWl INSTANCE = new PlatformWl();
    /**
     * Created lazily. Read it through getBridge, because the field stays null until the first
     * call.
     */
    public ICBleBridge bridge;

    /**
     * Field initialisers such as addDeviceCallBack and deviceCallback have already run when this
     * body starts. userInfo is assigned further down, which is safe because the sender reads it
     * only when a command is sent.
     */
    private PlatformWl(){
        // Recalculates body fat from the last weight reading with the current user info
        Cmd cmd = new Cmd(
                UUID.fromString("550e8400-e29b-41d4-a716-446655440000"),
                CmdType.start,"重新测算", new MessageSender() {
            @Override
            public void send(Device dev, ParmsModel parms) {
                // Until a reading has arrived and a profile exists, sending the command does
                // nothing.
                if (getBridge().lastWeightData == null || userInfo == null){
                    return;
                }
                // The stored reading is recalculated against the current profile. A null result is
                // dropped without any notification.
                ICWeightData weightData = ICDeviceManager.shared().getBodyFatAlgorithmsManager().reCalcBodyFatWithWeightData(getBridge().lastWeightData,userInfo);
                if (weightData == null) return;
                ICDevice device = new ICDevice();
                // dev must be a BleDevice, otherwise the cast throws. Only the MAC is copied into
                // a fresh ICDevice.
                device.macAddr = ((BleDevice)dev).getMac();
                // Routing through the bridge publishes the recalculated reading exactly like a
                // live one, and it also becomes lastWeightData.
                PlatformWl.INSTANCE.getBridge().onReceiveWeightData(device,weightData);
            }
        });
        commands = Arrays.asList(cmd);
        ICDeviceManagerConfig config = new ICDeviceManagerConfig();
        config.context = Melnovel.getSingle().getContext();
        ICDeviceManager.shared().setDelegate(getBridge());
        User user = Melnovel.getSingle().getCurrentUser();
        userInfo = new ICUserInfo();
        userInfo.kitchenUnit = ICConstant.ICKitchenScaleUnit.ICKitchenScaleUnitG;
        userInfo.rulerUnit = ICConstant.ICRulerUnit.ICRulerUnitInch;
        // The current user must already be set, because its fields are dereferenced here.
        userInfo.age = user.age;
        userInfo.weight = user.weight.intValue();
        userInfo.height = user.height;
        // Sex code 2 maps to female. Any other value, including 0 or 1, maps to male.
        userInfo.sex = user.sex == 2 ? ICConstant.ICSexType.ICSexTypeFemale : ICConstant.ICSexType.ICSexTypeMale;
        userInfo.userIndex = 1;
        userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        // The profile is handed to the manager before initMgr, and the delegate was already set
        // above.
        ICDeviceManager.shared().updateUserInfo(userInfo);
        ICDeviceManager.shared().initMgr(getBridge(), config);
    }

    /**
     * Whatever the result code, a device known to Devices becomes the bridge's scanDevice, so the
     * next startScan reports it.
     */
    public final ICConstant.ICAddDeviceCallBack addDeviceCallBack = new ICConstant.ICAddDeviceCallBack() {
        @Override
        public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
            code.name();
            BleDevice dev = Devices.getSingle().getDeviceWithMac(device.macAddr);
            if (dev == null) return;
            getBridge().scanDevice = dev;
        }
    };

    /**
     * Clears scanDevice whatever the code, and whichever device was removed.
     */
    public final ICConstant.ICRemoveDeviceCallBack removeDeviceCallBack = new ICConstant.ICRemoveDeviceCallBack() {
        @Override
        public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {
            getBridge().scanDevice = null;
        }
    };

    @Override
    public String name() {
        return "Wl";
    }

    /**
     * Built by the constructor from the current user. The recalculation command reads it on every
     * send.
     */
    public ICUserInfo userInfo;

    @Override
    public BleDescriptorWriter descriptorWriter() {
        return null;
    }

    @Override
    public PacketHandler packetHandler() {
        return null;
    }

    /**
     * Converts each GATT event into the MAC and UUID strings the library's delegate expects.
     */
    public final PlatformApi deviceCallback = new PlatformApi(){
        @Override
        public void onServices(BleDevice dev, List serviceUUIDs) {
            List<String> strs = (List<String>) serviceUUIDs.stream().map(serviceUUID -> serviceUUID.toString()).collect(Collectors.toList());
            getBridge().getBleDelegate().onServicesDiscovered(dev.getMac(), strs);
        }

        @Override
        public void onRead(BleDevice dev, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
            getBridge().getBleDelegate().onCharacteristicUploadData(dev.getMac(),serviceUuid.toString(),characteristicUuid.toString(),data);
        }

        @Override
        public void onWrite(BleDevice dev, UUID serviceUuid, UUID characteristicUuid, boolean success) {
            getBridge().getBleDelegate().onCharacteristicWrite(dev.getMac(),serviceUuid.toString(),characteristicUuid.toString(),success);
        }

        @Override
        public void onDescriptorWrite(BleDevice dev, UUID characteristicUuid, boolean success) {
            getBridge().getBleDelegate().onDescriptorWrite(dev.getMac(),characteristicUuid.toString(),success);
        }

        @Override
        public boolean isCustom() {
            return true;
        }

        @Override
        public void onRssi(BleDevice dev, int rssi) {
            getBridge().getBleDelegate().onUploadRssi(dev.getMac(),rssi);
        }

        @Override
        public boolean onLinkState(BleDevice dev, boolean isFinish) {
            ICDevice device = new ICDevice();
            device.macAddr = dev.getMac();
            if (isFinish) {
                ICDeviceManager.shared().addDevice(device, addDeviceCallBack);
            }else{
                ICDeviceManager.shared().removeDevice(device, removeDeviceCallBack);
            }
            getBridge().getBleDelegate().onConnectionStateChange(dev.getMac(), dev.state == BluetoothProfile.STATE_DISCONNECTED ? ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected : ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
            return false;
        }

        @Override
        public void onMtu(BleDevice dev, int mtu, boolean success){
            getBridge().getBleDelegate().onMtuChanged(dev.getMac(),mtu,success);
        }
    };

    @Override
    public PlatformApi callback() {
        return deviceCallback;
    }

    @Override
    public BleCommand createCommand(BleDevice dev, BluetoothGattCharacteristic characteristic, byte[] data) {
        return null;
    }

    /**
     * Created on first use with Melnovel's context; later calls return the same bridge.
     */
    public ICBleBridge getBridge() {
        if (bridge == null) {
            bridge = new ICBleBridge(Melnovel.getSingle().getContext());
        }
        return bridge;
    }
}
