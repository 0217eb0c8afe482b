/*
 * Test helpers that start the SDK inside Robolectric with Bluetooth on and play the BLE
 * peripherals a test talks to. A test calls start first. It then builds a device from a synthetic
 * scan result with device or advertisement, and gives it GATT services through service and
 * peripheral so the shadow link shows them when the SDK connects. It pushes bytes in with
 * notifyFrom. The SDK posts work to its worker thread, to each device's send-queue thread and to
 * the main thread, so run pumps all of those loopers in step. listen collects what the SDK
 * publishes through Notify for later assertions.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Looper;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.core.interfaces.NotifyInterface;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import com.melnovel.melnovel.core.configs.AppState;

/**
 * The SDK's host under Robolectric, and the BLE peripherals a run plays.
 */
final class Host {
    /**
     * Standard UUID of the Client Characteristic Configuration Descriptor. service adds it to
     * every notifying characteristic, so the SDK has a descriptor to write when it switches
     * notifications on.
     */
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Starts the SDK with the Bluetooth adapter on. */
    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter is enabled before the SDK receives its context, so whatever setContext
        // starts already sees Bluetooth on.
        shadowOf(adapter()).setEnabled(true);
        Melnovel.getSingle().setContext(app);
        return app;
    }

    static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Lets the SDK's threads and the main thread run what falls due within the given time. */
    static void run(Duration duration, BleDevice... devices) {
        // Virtual time moves in 50 ms slices, so one second gives 20 slices. Each slice moves the
        // main looper's clock by 50 ms, and delayed posts that fall due within it fire.
        for (long elapsed = 0; elapsed < duration.toMillis(); elapsed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Each slice has two rounds, so work handed from one thread to another within it is
            // drained before the clock moves on (worker to device queue to main, or back).
            for (int round = 0; round < 2; round++) {
                // These loopers are only drained of what is due now; their clocks are not moved
                // here.
                shadowOf(AppState.handlerHolder.workerThread.getLooper()).idle();
                for (BleDevice device : devices) {
                    shadowOf(device.sendQueue.handler.getLooper()).idle();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** Waits, running the main thread, until the condition holds: for work on the SDK's own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds of wall time, then fails the
        // test. Idling alone cannot drive work that runs on real threads.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    static void run(BleDevice... devices) {
        run(Duration.ofSeconds(1), devices);
    }

    /** A command id: 550e8400-..., counting up within a check's list. */
    static UUID id(int n) {
        // Only the last two hex digits of the first group vary: id(0) is
        // 550e8400-e29b-41d4-a716-446655440000 and id(18) is 550e8412-.... n must stay within
        // 0..255 to keep that group at eight digits.
        return UUID.fromString(String.format("550e84%02x-e29b-41d4-a716-446655440000", n));
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        // Each int keeps only its low 8 bits, so 0xAA becomes the signed byte -86; callers can
        // write unsigned values without casts.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    /** The map a deviceData notification carries, after checking its command type. */
    static Map<String, Object> values(NotifyResp resp, CmdType step) {
        // Both casts are unchecked. A notification with another data shape throws
        // ClassCastException and fails the test.
        NotifyResp.BleNotifyData data = (NotifyResp.BleNotifyData) resp.data;
        assertEquals(step, data.step);
        return (Map<String, Object>) data.data;
    }

    /** Collects the notifications of one type. */
    static List<NotifyResp> listen(NotifyType type) {
        List<NotifyResp> got = new ArrayList<>();
        // The listener stays registered for the rest of the run, and the returned list keeps
        // filling after return. Notify delivers on the main thread, so tests read the list only
        // after the main looper has been pumped.
        Notify.getSingle().listen(new NotifyInterface() {
            @Override
            public NotifyType getType() {
                return type;
            }

            @Override
            public void message(NotifyResp resp) {
                got.add(resp);
            }
        });
        return got;
    }

    /** A peripheral advertises to the running scans. */
    static void advertise(String mac, String name) throws Exception {
        ScanResult result = advertisement(mac, name);
        // Calls every scan callback now registered with the shadow scanner, directly and on the
        // caller's thread. With no scan running, nothing receives the result.
        for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A device as a scan finds it. */
    static BleDevice device(String mac, String name, byte... manufacturer) throws Exception {
        ScanResult result = advertisement(mac, name, manufacturer);
        return new BleDevice(result.getDevice(), new AdvertisementData(result));
    }

    /** A scan result whose advertisement carries the given name, and manufacturer data if given. */
    static ScanResult advertisement(String mac, String name, byte... manufacturer) throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        // Each advertising structure is a length byte, then a type byte, then data; the length
        // counts the type byte plus the data. This first structure is the flags entry.
        record.write(new byte[]{2, 0x01, 0x06});
        if (manufacturer.length > 0) {
            // Type 0xFF is manufacturer-specific data. For 4 bytes of data the length byte is 5.
            record.write(manufacturer.length + 1);
            record.write(0xFF);
            record.write(manufacturer);
        }
        if (name != null) {
            // The name is UTF-8 under type 0x09 (complete local name): "E263-0055" is 9 bytes, so
            // its length byte is 10. A null name leaves the structure out, and the result carries
            // no name.
            byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
            record.write(bytes.length + 1);
            record.write(0x09);
            record.write(bytes);
        }
        Method parse = ScanRecord.class.getMethod("parseFromBytes", byte[].class);
        // The (Object) cast passes the array as the one argument of the static method, not as the
        // varargs array; null is the receiver.
        ScanRecord scanRecord = (ScanRecord) parse.invoke(null, (Object) record.toByteArray());
        BluetoothDevice device = adapter().getRemoteDevice(mac);
        // RSSI is fixed at -50 and the timestamp comes from the nanosecond clock.
        return new ScanResult(device, scanRecord, -50, System.nanoTime());
    }

    /** A GATT service with one characteristic of the given properties, and a CCCD when it notifies. */
    static BluetoothGattService service(UUID service, Object... characteristics) {
        BluetoothGattService gattService = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The arguments alternate UUID and Integer properties, so an odd count throws
        // ArrayIndexOutOfBoundsException and a misplaced type throws ClassCastException.
        for (int i = 0; i < characteristics.length; i += 2) {
            int properties = (Integer) characteristics[i + 1];
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic((UUID) characteristics[i], properties, BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            // Only notifying or indicating characteristics get a CCCD; ScaleTest checks that the
            // SDK writes {1, 0} into it.
            if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            gattService.addCharacteristic(characteristic);
        }
        return gattService;
    }

    /** The peripheral behind a device: the services it shows once a link is opened to it. */
    static void peripheral(BleDevice device, BluetoothGattService... services) {
        // The interceptor runs when a link to this device is opened, so it must be set before the
        // SDK connects. Every connection sees the same service objects.
        shadowOf(device.device).setGattConnectionInterceptor(gatt -> {
            for (BluetoothGattService service : services) {
                shadowOf(gatt).addDiscoverableService(service);
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // Every characteristic is allowed to notify, so the shadow link accepts the
                    // SDK's request to switch notifications on for any of them.
                    shadowOf(gatt).allowCharacteristicNotification(characteristic);
                }
            }
        });
    }

    /** The peripheral notifies the given bytes on a characteristic. */
    static void notifyFrom(BleDevice device, UUID service, UUID characteristic, byte[] value) {
        // Needs device.gatt to hold an open link and the service to have been given to peripheral.
        // A missing service or characteristic comes back null and leads to a NullPointerException.
        BluetoothGattCharacteristic gattCharacteristic = device.gatt.getService(service).getCharacteristic(characteristic);
        gattCharacteristic.setValue(value);
        // The SDK's registered callback runs at once on the calling thread with the value just
        // set. Any work the SDK posts from it still needs run to be pumped.
        shadowOf(device.gatt).getGattCallback().onCharacteristicChanged(device.gatt, gattCharacteristic);
    }
}
