/*
 * Plays a band on a simulated peripheral and checks the path through the band platform. Commands
 * are framed with the band SDK and written to COMMAND one at a time, and each ends on a
 * CRC-checked reply indicated back. Later frames turn into deviceData or testHistory
 * notifications. The test relies on that order: it reads data at indexes 0 to 5 as each step adds
 * one notification.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lanrovio.ycbtsdk.YCBTSupport;
import com.lanrovio.ycbtsdk.utils.ByteUtil;
import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The band: commands through the band SDK to the band's write characteristic, replies and
 * real-time data back as notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class BandTest {
    static final UUID SERVICE = UUID.fromString("be940000-7333-be46-b7ae-689e71722bd5");
    static final UUID COMMAND = UUID.fromString("be940001-7333-be46-b7ae-689e71722bd5");
    static final UUID BULK_IN = UUID.fromString("be940002-7333-be46-b7ae-689e71722bd5");
    static final UUID BULK_OUT = UUID.fromString("be940003-7333-be46-b7ae-689e71722bd5");

    /** A frame as the band sends it: type, little-endian length, payload, CRC-16 high byte first. */
    static byte[] frame(int dataType, int... payload) {
        // The length byte counts the whole frame, header and CRC included. frame(0x0103, 0) is 7
        // bytes, so byte 2 is 7 and byte 3 stays 0; that holds only below 256 bytes.
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) (dataType >> 8);
        frame[1] = (byte) dataType;
        frame[2] = (byte) frame.length;
        for (int i = 0; i < payload.length; i++) frame[4 + i] = (byte) payload[i];
        // The CRC covers only the payload bytes, which sit between the 4-byte header and the
        // 2-byte CRC.
        int crc = ByteUtil.crc16_compute(Arrays.copyOfRange(frame, 4, frame.length - 2), payload.length);
        frame[frame.length - 2] = (byte) (crc >> 8);
        frame[frame.length - 1] = (byte) crc;
        return frame;
    }

    @Test
    public void commandsRepliesAndRealTimeData() throws Exception {
        Host.start();
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);
        List<NotifyResp> history = Host.listen(NotifyType.testHistory);
        BleDevice band = Host.device("00:11:22:33:44:99", "T9-0099");
        Host.peripheral(band, Host.service(SERVICE,
                COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BULK_IN, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BULK_OUT, BluetoothGattCharacteristic.PROPERTY_INDICATE));
        band.connect();
        Host.run(band);
        // State 2 is what GattTest also sees once a device reports rwIsOk.
        assertEquals(2, band.state);
        // The command characteristic keeps write-with-response after the bulk one is set up.
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, band.characteristic.getWriteType());

        // Two commands of two lists: the user info (settings), then a measurement start, which
        // waits for the band's answer to the first.
        Melnovel.getSingle().user = new User(1, 30, 0, 175, 68);
        // Sent after the user is set, so the settings frame checked below carries that user's
        // values.
        band.send(240, Host.id(10), new ParmsModel());
        ParmsModel measure = new ParmsModel();
        measure.on_off = true;
        measure.testType = 2;
        band.send(241, Host.id(0), measure);
        Host.run(band);
        // Only the settings frame has been written so far. Its length of 10 is 4 payload bytes
        // plus 6, and the payload 1, 30, 175, 68 is the user's sex, age, height and weight.
        byte[] written = shadowOf(band.gatt).getLatestWrittenBytes();
        assertTrue(YCBTSupport.getInstance().check(written));
        assertArrayEquals(new byte[]{0x01, 0x03, 10, 0, 1, 30, (byte) 175, 68}, Arrays.copyOf(written, 8));

        // A reply with a bad CRC is dropped; the good one ends the command and is notified.
        byte[] bad = frame(0x0103, 0);
        // Flipping the lowest bit of the CRC's low byte leaves the rest of the frame intact, so
        // only the CRC check can reject it.
        bad[bad.length - 1] ^= 1;
        Host.notifyFrom(band, SERVICE, COMMAND, bad);
        Host.run(band);
        // The empty list shows that the bad frame produced no notification.
        assertTrue(data.isEmpty());
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x0103, 0));
        Host.run(band);
        assertEquals(1, data.size());
        // The reply payload 0 comes back as the ErrorObj that ErrorYc keeps for code 0.
        assertEquals("操作成功", ((com.melnovel.melnovel.core.models.ErrorObj) ((NotifyResp.BleNotifyData) data.get(0).data).data).description);
        written = shadowOf(band.gatt).getLatestWrittenBytes();
        // Only after that reply is the measurement written: type 0x032F, length 8 for a 2-byte
        // payload, on_off true as 1 and testType 2.
        assertArrayEquals(new byte[]{0x03, 0x2F, 8, 0, 1, 2}, Arrays.copyOf(written, 6));

        // The band refuses it.
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x032F, 0xFF));
        Host.run(band);
        // The answer byte 0xFF, read as a signed byte, is -1, which arrives as the string -1 under
        // CmdType.error.
        assertEquals("-1", Host.values(data.get(1), CmdType.error).get("code"));

        // History: one record, sent as testHistory.
        ParmsModel sync = new ParmsModel();
        sync.dataType = 0;
        band.send(243, Host.id(0), sync);
        Host.run(band);
        // After the first payload byte, 0x10, 0, 0, 0 is a little-endian 16, followed by the four
        // values.
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x0502, 0, 0x10, 0x00, 0x00, 0x00, 72, 0, 0, 0));
        Host.run(band);
        List<HashMap> records = (List<HashMap>) ((NotifyResp.BleHistoryData) history.get(0).data).data;
        // startTime is those 16 seconds added to a base of 946684800 seconds, times 1000 for
        // milliseconds.
        assertEquals((946684800L + 16) * 1000, records.get(0).get("startTime"));
        assertEquals(List.of(72, 0, 0, 0), records.get(0).get("values"));

        // Real-time data of three kinds, with values from their bytes.
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x060A, 36, 5));
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x0603, 121, 79, 66));
        Host.notifyFrom(band, SERVICE, COMMAND, frame(0x0601, 72));
        Host.run(band);
        // checkCode 241 is the code the measurement was sent with, and the bytes 36 and 5 join as
        // 36.5.
        Map<String, Object> temperature = Host.values(data.get(2), CmdType.countDown);
        assertEquals("36.5", temperature.get("temp"));
        assertEquals("241", temperature.get("checkCode"));
        Map<String, Object> pressure = Host.values(data.get(3), CmdType.message);
        assertEquals(Map.of("systolic", "121", "diastolic", "79", "heartRate", "66"), pressure);
        // Heart rate comes back as an Integer, unlike the strings of the pressure values.
        assertEquals(Map.of("heartRate", 72), Host.values(data.get(4), CmdType.message));

        // Sport types are answered by the SDK itself.
        band.send(244, Host.id(0), new ParmsModel());
        Host.run(band);
        // Index 5 is the sixth deviceData notification; its five entries match
        // StaticYc.sportTypes.
        NotifyResp.BleNotifyData sports = (NotifyResp.BleNotifyData) data.get(5).data;
        assertEquals(CmdType.result, sports.step);
        assertEquals(5, ((List<?>) sports.data).size());
    }
}
