/*
 * Follows an app through a scan, a bind and one blood-pressure measurement against a simulated
 * meter. It checks each notification the app would see: the found list, the link reaching rwIsOk,
 * the signed command frame that is written, and the parsed result.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The README's example: an app scans, binds a blood-pressure meter, starts a measurement and gets
 * the result. The meter is played by the run.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleTest {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    @Test
    public void scanBindAndMeasure() throws Exception {
        Host.start(); // the app: Melnovel.getSingle().setContext(context)
        List<NotifyResp> found = Host.listen(NotifyType.searchDevices);
        List<NotifyResp> links = Host.listen(NotifyType.deviceLink);
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);

        // The app scans; the meter advertises.
        Melnovel.getSingle().scan();
        Host.advertise("00:11:22:33:44:55", "M10-0001");
        Host.run();
        // The latest searchDevices notification holds the whole found list, here with the meter
        // first.
        List<BleDevice> devices = (List<BleDevice>) found.get(found.size() - 1).data;
        BleDevice meter = devices.get(0);
        // The model is the name as advertised.
        assertEquals("M10-0001", meter.getModel());

        // The app binds it, which connects it; the meter shows its services.
        Host.peripheral(meter, Host.service(SERVICE,
                WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        // Binding through initDevices also opens the link, so no separate connect call is made.
        Devices.getSingle().initDevices(new ArrayList<>(List.of(meter)));
        Host.run(meter);
        NotifyResp.BleLink ready = (NotifyResp.BleLink) links.get(links.size() - 1).data;
        assertEquals(DeviceProcess.rwIsOk, ready.process);

        // The app starts a blood-pressure measurement (check 15, its first command).
        meter.send(15, UUID.fromString("550e8400-e29b-41d4-a716-446655440000"), new ParmsModel());
        // Worked sum for the frame below: from the fourth byte, 0x85 + 0x0F + six zeros = 0x94,
        // written high byte first as 0x00, 0x94. The length 0x0A counts the ten bytes after it,
        // sum included, and 0x0F is the check 15.
        Host.run(meter);
        // The command reaches the meter signed: the 16-bit sum of its bytes from the fourth on.
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x0A, (byte) 0x85, 0x0F, 0, 0, 0, 0, 0, 0, 0x00, (byte) 0x94},
                shadowOf(meter.gatt).getLatestWrittenBytes());

        // The meter sends its result: 120/80 mmHg, pulse 72.
        Host.notifyFrom(meter, SERVICE, NOTIFY, new byte[]{(byte) 0xAA, 0x55, 0x08, (byte) 0x88, 0x0F, 0x78, 0x00, 0x50, 0x48, 0x00});
        Host.run(meter);
        // In the reply 0x0F repeats the check 15, and 0x78 = 120, 0x50 = 80 and 0x48 = 72 come
        // back as strings under CmdType.result.
        Map<String, Object> values = Host.values(data.get(data.size() - 1), CmdType.result);
        assertEquals("120", values.get("systolic"));
        assertEquals("80", values.get("diastolic"));
        assertEquals("72", values.get("pulse"));
    }
}
