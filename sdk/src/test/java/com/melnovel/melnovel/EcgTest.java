/*
 * Plays the ECG recorder, which has a write-only command characteristic and a readable, notifying
 * characteristic that carries every frame back, and checks both measurement modes. The time given
 * to a start picks the mode: 60 s sends a static start and 86400 s a dynamic one. Each frame then
 * maps to one deviceData notification, and after a static stop the recorder's callbacks are
 * ignored.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The ECG recorder through the ECG SDK: static and dynamic measurements.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgTest {
    static final UUID SERVICE = UUID.fromString("01ff0100-ba5e-f4ee-5ca1-eb1e5e4b1ce1");
    static final UUID WRITE = UUID.fromString("01ff0101-ba5e-f4ee-5ca1-eb1e5e4b1ce1");
    static final UUID BATTERY = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    static final UUID START = UUID.fromString("550e8400-e29b-41d4-a716-446655440000");
    static final UUID STOP = UUID.fromString("550e8401-e29b-41d4-a716-446655440000");

    /**
     * Only time is set; the check code and whether it starts or stops come from send's own
     * arguments.
     */
    static ParmsModel time(int seconds) {
        ParmsModel parms = new ParmsModel();
        parms.time = seconds;
        return parms;
    }

    @Test
    public void staticAndDynamicMeasurements() throws Exception {
        Host.start();
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);
        // The recorder advertises its 15-byte identity after a 0xFF marker.
        BleDevice recorder = Host.device("00:11:22:33:44:E7", "E5200YC-00E7", "ECG-REC-0000E7 ".getBytes(StandardCharsets.US_ASCII));
        Host.peripheral(recorder,
                Host.service(SERVICE, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
                Host.service(BATTERY, NOTIFY, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        recorder.connect();
        Host.run(recorder);
        assertEquals(2, recorder.state);

        // A 60 s static measurement; a second start while it runs is ignored.
        recorder.send(7, START, time(60));
        Host.run(recorder);
        // 60 ends up as the last byte of the start frame.
        assertArrayEquals(Host.bytes(0xA5, 0x01, 0x00, 60), shadowOf(recorder.gatt).getLatestWrittenBytes());
        recorder.send(7, START, time(30));
        Host.run(recorder);
        // These are still the first start's bytes, so the 30 s request wrote nothing.
        assertArrayEquals(Host.bytes(0xA5, 0x01, 0x00, 60), shadowOf(recorder.gatt).getLatestWrittenBytes());

        // Samples and a status frame become notifications.
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x10, 1, 2, 0x03, 0xE8, 0xFE, 0x0C));
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x11, 2, 80, 0, 75, 0, 12));
        Host.run(recorder);
        Map<String, Object> samples = Host.values(data.get(0), CmdType.countDown);
        // The samples 0x03E8 and 0xFE0C, read as signed big-endian 16-bit values, are 1000 and
        // -500. The expected text is those values divided by 1000, built with String.format so
        // that it matches %f under the default locale.
        assertEquals(String.format("%f,%f", 1.0, -0.5), samples.get("ecgData"));
        // countNum matches the frame's third byte, 1.
        assertEquals("1", samples.get("countNum"));
        Map<String, Object> status = Host.values(data.get(1), CmdType.message);
        assertEquals("80", status.get("battery"));
        assertEquals("75", status.get("heartRate"));
        // measureTime is an Integer while the other status values are strings; checkCode 7 is the
        // code send was called with.
        assertEquals(12, status.get("measureTime"));
        assertEquals("7", status.get("checkCode"));

        // Stopped: the stop command is sent and later callbacks are dropped.
        recorder.send(7, STOP, time(60));
        Host.run(recorder);
        assertArrayEquals(Host.bytes(0xA5, 0x02), shadowOf(recorder.gatt).getLatestWrittenBytes());
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x10, 3, 1, 0x03, 0xE8));
        Host.run(recorder);
        // Still two: the sample sent after the stop made no notification.
        assertEquals(2, data.size());

        // A day-long dynamic measurement (mode 5), then its stop pulls the recording.
        recorder.send(7, START, time(86400));
        Host.run(recorder);
        // The one-day time gives the dynamic start frame, whose third byte is mode 5.
        assertArrayEquals(Host.bytes(0xA5, 0x21, 5), shadowOf(recorder.gatt).getLatestWrittenBytes());
        recorder.send(7, STOP, time(86400));
        Host.run(recorder);
        assertArrayEquals(Host.bytes(0xA5, 0x22), shadowOf(recorder.gatt).getLatestWrittenBytes());
        // These frames come after the dynamic stop, yet unlike the static case they are still
        // handled and become notifications 2 to 4.
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x30, 0x00, 250, 0x00, 100));
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x32, 4));
        Host.notifyFrom(recorder, BATTERY, NOTIFY, Host.bytes(0xA5, 0x31, 68));
        Host.run(recorder);
        Map<String, Object> progress = Host.values(data.get(2), CmdType.callData);
        assertEquals("2", progress.get("progress"));
        // message is the advertised identity with its trailing space removed.
        assertEquals("ECG-REC-0000E7", progress.get("message"));
        assertEquals("4 records cleared", Host.values(data.get(3), CmdType.message).get("message"));
        Map<String, Object> done = Host.values(data.get(4), CmdType.result);
        assertEquals(68, done.get("heartRate"));
        // The finished recording is named after the identity plus .z.
        assertEquals("ECG-REC-0000E7.z", done.get("filePath"));
        // The finished recording closes the transfer.
        assertArrayEquals(Host.bytes(0xA5, 0x23), shadowOf(recorder.gatt).getLatestWrittenBytes());
    }
}
