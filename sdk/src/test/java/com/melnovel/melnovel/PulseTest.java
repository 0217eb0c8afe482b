/*
 * Drives one pulse-diagnosis device end to end: it connects a peripheral with a single
 * write-and-notify port, sends check 18 commands and feeds waveform packets. It asserts the bytes
 * written back to the device and the deviceData notifications. The test runs as one sequence
 * because the mz platform's decoder keeps the stage and the samples between steps. stageEnds
 * pushes the stage timer to its end so stages advance without waiting. Each step sends or
 * notifies, then pumps with Host.run before reading written or the last notification.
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
import com.melnovel.melnovel.platforms.mz.DecodeMz;
import com.melnovel.melnovel.platforms.mz.PlatformMz;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The pulse-diagnosis device: its commands, waveform stages and result.
 */
@RunWith(RobolectricTestRunner.class)
public class PulseTest {
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID PORT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    BleDevice device;
    List<NotifyResp> data;

    /** A waveform packet: the 00 00 80 7F marker, then cun, guan and chi as little-endian floats. */
    static byte[] wave(float cun, float guan, float chi) {
        // Produces 16 bytes: the 4-byte marker and three 4-byte floats. The order is set before
        // the puts, so 450f is written as 00 00 E1 43.
        return ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put(new byte[]{0, 0, (byte) 0x80, 0x7F}).putFloat(cun).putFloat(guan).putFloat(chi).array();
    }

    void command(int n, ParmsModel parms) {
        // The id picks a command by its place in check 18's list: in this test 0 starts the left
        // hand, 1 the right, 2 stops, 3 asks for the result and 4 resets.
        device.send(18, Host.id(n), parms);
        Host.run(device);
    }

    byte[] written() {
        // Only the latest write can be seen, so each check must follow its write with no other
        // write in between.
        return shadowOf(device.gatt).getLatestWrittenBytes();
    }

    Map<String, Object> last(CmdType step) {
        // Throws IndexOutOfBoundsException if nothing has been notified yet.
        return Host.values(data.get(data.size() - 1), step);
    }

    /** The stage timer reaches its count. */
    static void stageEnds() {
        DecodeMz decoder = PlatformMz.INSTANCE.decoder;
        // tick is called directly with a counter already at 15000, the count the stage timer ends
        // at, so no time has to be pumped. The map is wrapped in a HashMap so it is mutable.
        decoder.tick(new AtomicInteger(15000), new HashMap<>(Map.of("check", "脉诊", "checkCode", "18")));
    }

    @Test
    public void commandsWaveformAndResult() throws Exception {
        Host.start();
        data = Host.listen(NotifyType.deviceData);
        device = Host.device("00:11:22:33:44:1D", "MIWD-001D");
        Host.peripheral(device, Host.service(SERVICE, PORT, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        device.connect();
        Host.run(device);

        // No samples yet: the result is an error. (A packet while the waveform is off is not
        // parsed, and it is what hands the decoder its result callback.)
        Host.notifyFrom(device, SERVICE, PORT, new byte[]{1});
        command(3, new ParmsModel());
        assertEquals("1", last(CmdType.error).get("code"));

        // Start on the left hand.
        command(0, new ParmsModel());
        assertArrayEquals(new byte[]{'n'}, written());
        // No pressure yet: a packet ending in 00 00 is read too.
        Host.notifyFrom(device, SERVICE, PORT, wave(0, 0, 0));
        Host.run(device);
        Map<String, Object> none = last(CmdType.countDown);
        assertEquals(List.of(0f, 0f, 0f), List.of(none.get("cun"), none.get("guan"), none.get("chi")));
        // Below the first stage's threshold (70): the device is asked once to press.
        Host.notifyFrom(device, SERVICE, PORT, wave(450, 450, 450));
        Host.run(device);
        // Gauges in these cases are the raw sample over 45: 450 gives 10, 4500 gives 100, 4590
        // gives 102, 9000 gives 200 and 9450 gives 210. The pressure fields are the raw sample
        // times 0.009, so 450 gives 4.05.
        assertArrayEquals(new byte[]{98}, written());
        Map<String, Object> low = last(CmdType.countDown);
        assertEquals("0", low.get("codeIndex"));
        assertEquals(450 * 0.009f, low.get("cun"));
        assertEquals(10f, low.get("cunG"));
        // Above it: the device is told to hold and the stage timer runs.
        Host.notifyFrom(device, SERVICE, PORT, wave(4500, 4590, 4500));
        Host.run(device);
        assertArrayEquals(new byte[]{107}, written());
        Map<String, Object> high = last(CmdType.countDown);
        assertEquals(100f, high.get("cunG"));
        assertEquals(102f, high.get("guanG"));
        // A gauge moves only on a jump of more than 3, and stops at 200.
        Host.notifyFrom(device, SERVICE, PORT, wave(4590, 9450, 4500));
        Host.run(device);
        // cun goes from 4500 to 4590, a gauge change of 2, so cunG stays at 100. guan jumps from
        // 102 to 210 and is capped at 200.
        assertEquals(100f, last(CmdType.countDown).get("cunG"));
        assertEquals(200f, last(CmdType.countDown).get("guanG"));

        // Six stages, each over its threshold; after the last one the device is told to stop.
        stageEnds();
        for (int stage = 1; stage < 6; stage++) {
            Host.notifyFrom(device, SERVICE, PORT, wave(9450, 9450, 9450));
            Host.run(device);
            assertEquals(String.valueOf(stage), last(CmdType.countDown).get("codeIndex"));
            stageEnds();
        }
        // One more pump after the sixth stage ends lets the stop write and the end notification go
        // out.
        Host.run(device);
        assertArrayEquals(new byte[]{0x66}, written());
        assertEquals("2", last(CmdType.end).get("codeIndex"));

        // The right hand, to its fourth stage.
        command(1, new ParmsModel());
        // Only stages 0 to 2 are ended, so the fourth stage is still collecting when the result is
        // asked for.
        for (int stage = 0; stage < 4; stage++) {
            Host.notifyFrom(device, SERVICE, PORT, wave(9000, 9450, 9450));
            Host.run(device);
            if (stage < 3) stageEnds();
        }
        // The result: a table of the fourth stage's samples, one row here.
        command(3, new ParmsModel());
        Map<String, Object> result = last(CmdType.result);
        String[] lines = ((String) result.get("niu")).split("\n");
        // niu is a tab-separated text table, and its fifth line holds the averages. The single 200
        // comes from the 9000 sample and the 210s from 9450, both under raw over 45.
        assertEquals("%贴片平均值:210.000\t210.000\t210.000\t200.000\t210.000\t210.000", lines[4]);
        assertEquals(7, lines.length);
        assertEquals(6, lines[6].split("\t").length);

        // Reset, stop; then the waveform is no longer read.
        command(4, new ParmsModel());
        assertArrayEquals(new byte[]{'n'}, written());
        command(2, new ParmsModel());
        assertArrayEquals(new byte[]{0x66}, written());
        // The count is taken before a packet that arrives after stop, and it must be unchanged
        // after pumping.
        int before = data.size();
        Host.notifyFrom(device, SERVICE, PORT, wave(9450, 9450, 9450));
        Host.run(device);
        assertEquals(before, data.size());
    }
}
