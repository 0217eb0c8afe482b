/*
 * Connects the generic BLE layer to the SDK in both directions. Incoming characteristic data goes
 * to DecodeYc, and bytes the SDK wants written go out through sendData to the device recorded at
 * the last link-state change. Link state and MTU are forwarded so the SDK knows when it may send
 * and how much.
 */
package com.melnovel.melnovel.platforms.lanrovio;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.abstracts.DevicePlatform;
import com.melnovel.melnovel.Melnovel;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.support.core.SupportSender;

import java.util.UUID;

import com.melnovel.melnovel.core.abstracts.PlatformApi;
import com.melnovel.melnovel.core.abstracts.BleCommand;
import com.melnovel.melnovel.core.abstracts.BleDescriptorWriter;
import com.melnovel.melnovel.core.abstracts.PacketHandler;

public class PlatformYc extends DevicePlatform implements SupportSender {

    /**
     * Built when the class is first used, so Melnovel's context must already be set by then.
     */
    public static final PlatformYc INSTANCE = new PlatformYc();

    /**
     * Set only in onLinkState, so until a link event arrives it is null and sendData would throw.
     */
    public BleDevice device;

    private PlatformYc() {
        // prepare must run before getInstance is used for registration below.
        YCBTSupport.prepare(Melnovel.getSingle().getContext());
        // From here on, every packet the SDK builds is written through sendData.
        YCBTSupport.getInstance().registerSender(this);

        YCBTSupport.getInstance().appRegisterRealDataListener(DecodeYc.INSTANCE);
        YCBTSupport.getInstance().registerEcgDataListener(DecodeYc.INSTANCE);
    }

    @Override
    public final String name() {
        return "Yc";
    }

    @Override
    public final PacketHandler packetHandler() {
        return PacketHandler.DEFAULT;
    }

    @Override
    public final BleCommand createCommand(BleDevice device, BluetoothGattCharacteristic characteristic, byte[] value) {
        DecodeYc.INSTANCE.receive(device, characteristic, value);
        // Inbound packets are consumed by the SDK, so no BleCommand is produced for the generic
        // layer.
        return null;
    }

    @Override
    public final PlatformApi callback() {
        return new PlatformApi() {
            @Override
            public final boolean onLinkState(BleDevice device, boolean isOpen) {
                PlatformYc.this.device = device;
                YCBTSupport.getInstance().updateConnectState(isOpen);
                return true;
            }

            @Override
            public final boolean isCustom() {
                return false;
            }

            @Override
            public final void onMtu(BleDevice device, int mtu, boolean isConnected) {
                YCBTSupport.getInstance().updateMtu(mtu);
            }
        };
    }

    @Override
    public final void sendData(UUID serviceUUID, UUID writeUUID, byte[] value) {
        device.send(serviceUUID, writeUUID, value);
    }

    @Override
    public final BleDescriptorWriter descriptorWriter() {
        // A new ServiceYc is built on each call rather than shared.
        return new ServiceYc();
    }

}
