/*
 * Runs BLE devices through the SDK's GATT callback on simulated peripherals. It covers two devices
 * connecting together and getting ready, writes cut to the negotiated MTU, a manual close versus a
 * link the peripheral drops, and connects that fail. Link stages are read back from deviceLink
 * notifications, filtered per device. Every test starts with an empty bound list and reconnect on,
 * which the lost-link test turns off partway through.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * The link to a BLE device through the SDK's GattCallback: connect and get ready, send, disconnect.
 */
@RunWith(RobolectricTestRunner.class)
public class GattTest {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    static final UUID INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    static final UUID MAKER = UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb");

    List<NotifyResp> links;

    @Before
    public void start() {
        Host.start();
        Devices.getSingle().bindDevices = new ArrayList<>();
        // Reconnect on is the baseline the lost-link test relies on before it turns it off.
        Melnovel.getSingle().bleConfig.reconnect = true;
        links = Host.listen(NotifyType.deviceLink);
    }

    /** A TMD device whose peripheral has the layout ServiceTmd lists. */
    BleDevice tmd(String mac) throws Exception {
        // substring(12, 14) of these addresses is 44, so every device built here is named Y906-44.
        BleDevice device = Host.device(mac, "Y906-" + mac.substring(12, 14));
        // FFF0 holds a write-without-response characteristic and a notifying one; the info service
        // adds one readable characteristic.
        Host.peripheral(device,
                Host.service(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY),
                Host.service(INFO, MAKER, BluetoothGattCharacteristic.PROPERTY_READ));
        return device;
    }

    List<DeviceProcess> processes(BleDevice device) {
        // Filters by identity and keeps the order in which the notifications arrived.
        return links.stream().map(resp -> (NotifyResp.BleLink) resp.data).filter(link -> link.device == device).map(link -> link.process).collect(Collectors.toList());
    }

    @Test
    public void twoDevicesConnectAndGetReady() throws Exception {
        BleDevice a = tmd("00:11:22:33:44:A1");
        BleDevice b = tmd("00:11:22:33:44:B2");
        Devices.getSingle().initDevices(new ArrayList<>(List.of(a, b)));
        Host.run(a, b);

        for (BleDevice device : List.of(a, b)) {
            // Each device reports exactly two stages, linked then rwIsOk, with no repeats.
            assertEquals(List.of(DeviceProcess.linked, DeviceProcess.rwIsOk), processes(device));
            assertEquals(2, device.state);
            // Notification on, CCCD written, FFF1 kept as the write characteristic.
            BluetoothGattCharacteristic notify = device.gatt.getService(SERVICE).getCharacteristic(NOTIFY);
            // {1, 0} is the standard enable-notification value for the CCCD.
            assertArrayEquals(new byte[]{1, 0}, notify.getDescriptor(Host.CCCD).getValue());
            assertSame(device.gatt.getService(SERVICE).getCharacteristic(WRITE), device.characteristic);
            // The MTU asked for (512) less the 3-byte header is the chunk size.
            assertEquals(509, device.chunkSize);
        }
        // Both devices end up bound in the order they were given.
        assertEquals(List.of(a, b), Devices.getSingle().bindDevices);
    }

    @Test
    public void sendSplitsByTheNegotiatedMtuInOrder() throws Exception {
        BleDevice device = tmd("00:11:22:33:44:C3");
        device.connect();
        Host.run(device);
        BluetoothGatt gatt = device.gatt;
        // Calling the callback directly stands in for an MTU exchange: 23 less the 3-byte header
        // gives 20.
        shadowOf(gatt).getGattCallback().onMtuChanged(gatt, 23, BluetoothGatt.GATT_SUCCESS);
        assertEquals(20, device.chunkSize);

        byte[] bytes = new byte[45];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        // 45 bytes at 20 per chunk make chunks of 20, 20 and 5.
        device.send(bytes, false);
        List<byte[]> written = new ArrayList<>();
        // The first chunk is written during send itself, before any run.
        written.add(shadowOf(gatt).getLatestWrittenBytes());
        for (int i = 0; i < 2; i++) {
            // Each later chunk shows up only after another 100 ms, so chunks go out one at a time
            // and in order.
            Host.run(Duration.ofMillis(100), device);
            written.add(shadowOf(gatt).getLatestWrittenBytes());
        }
        assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 0, 20), written.get(0));
        assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 20, 40), written.get(1));
        assertArrayEquals(java.util.Arrays.copyOfRange(bytes, 40, 45), written.get(2));

        // A failed MTU exchange keeps the chunk size.
        shadowOf(gatt).getGattCallback().onMtuChanged(gatt, 100, BluetoothGatt.GATT_FAILURE);
        assertEquals(20, device.chunkSize);

        // send(service, characteristic, bytes) writes to that characteristic.
        device.send(SERVICE, WRITE, new byte[]{7, 7});
        // Written at once, without a run.
        assertArrayEquals(new byte[]{7, 7}, shadowOf(gatt).getLatestWrittenBytes());
        // The characteristic also keeps the value that was written.
        assertArrayEquals(new byte[]{7, 7}, gatt.getService(SERVICE).getCharacteristic(WRITE).getValue());
    }

    @Test
    public void aManualDisconnectStaysDownALostLinkReconnects() throws Exception {
        BleDevice manual = tmd("00:11:22:33:44:D4");
        BleDevice lost = tmd("00:11:22:33:44:E5");
        Devices.getSingle().initDevices(new ArrayList<>(List.of(manual, lost)));
        Host.run(manual, lost);

        manual.disConnect(true);
        Host.run(manual);
        // A manual close ends at unlink and releases the link, leaving state 0 where a ready
        // device has 2.
        assertEquals(DeviceProcess.unlink, processes(manual).get(processes(manual).size() - 1));
        assertNull(manual.gatt);
        assertEquals(0, manual.state);

        // The peripheral drops the link.
        BluetoothGatt gatt = lost.gatt;
        // A success status with STATE_DISCONNECTED simulates the peripheral dropping the link.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Host.run(lost);
        // The same link is opened again and gets ready again.
        assertSame(gatt, lost.gatt);
        assertEquals(List.of(DeviceProcess.linked, DeviceProcess.rwIsOk, DeviceProcess.unlink, DeviceProcess.linked, DeviceProcess.rwIsOk), processes(lost));

        // With reconnect off, a lost link is closed.
        Melnovel.getSingle().bleConfig.reconnect = false;
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        Host.run(lost);
        assertNull(lost.gatt);
        // manualDisconnect stays false: the link closed because reconnect is off, not through a
        // manual call.
        assertFalse(lost.manualDisconnect);
    }

    @Test
    public void disconnectingADeviceThatNeverConnectedOpensNoLink() throws Exception {
        BleDevice device = tmd("00:11:22:33:44:F6");
        device.disConnect(true);
        Host.run(device);
        assertNull(device.gatt);
        // No BluetoothGatt was ever created for the device, yet it keeps its BluetoothDevice.
        assertTrue(shadowOf(device.device).getBluetoothGatts().isEmpty());
        assertNotNull(device.device);
    }

    @Test
    public void aNotifyingCharacteristicWithoutItsDescriptorStillGetsReady() throws Exception {
        BleDevice device = Host.device("00:11:22:33:44:B8", "Y906-B8");
        BluetoothGattService service = Host.service(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // With the descriptors removed, no CCCD can be written for NOTIFY.
        service.getCharacteristic(NOTIFY).getDescriptors().clear();
        Host.peripheral(device, service);
        device.connect();
        Host.run(device);
        // Getting ready still ends in rwIsOk without that write.
        assertEquals(List.of(DeviceProcess.linked, DeviceProcess.rwIsOk), processes(device));
    }

    @Test
    public void aConnectThatThrowsIsTriedAgainASecondLater() throws Exception {
        BleDevice device = Host.device("00:11:22:33:44:A7", "Y906-A7");
        // A one-element array, so the lambda can count calls.
        int[] links = {0};
        shadowOf(device.device).setGattConnectionInterceptor(gatt -> {
            // Attempts 1 to 99 throw, so every attempt in this test fails and is retried.
            if (++links[0] < 100) throw new SecurityException("no Bluetooth permission");
        });
        device.connect();
        Host.run(Duration.ofMillis(500), device);
        // The number of attempts made within the first 500 ms.
        int first = links[0];
        Host.run(device);
        // The assertion expects the next run to add as many attempts again as the first 500 ms
        // made.
        assertEquals(2 * first, links[0]);
    }
}
