/*
 * Exercises the TMD platform under Robolectric: the product table from model names to checks, each
 * check's command list, CheckSignTMD's 16-bit sum, decoding of notified frames into deviceData
 * notifications, and history frames fed straight to DecodeTmd. Tests that talk to a device build
 * it with ready(), which gives a shadowed peripheral the fff0 service with a
 * write-without-response and a notify characteristic. Host.run(device) after each send lets the
 * write reach the shadowed GATT before getLatestWrittenBytes reads it.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melnovel.melnovel.core.configs.User;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.Check;
import com.melnovel.melnovel.core.models.Cmd;
import com.melnovel.melnovel.core.models.HistoryOverview;
import com.melnovel.melnovel.core.models.KV;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.core.tools.ByteTool;
import com.melnovel.melnovel.core.tools.Products;
import com.melnovel.melnovel.platforms.tmd.CheckSignTMD;
import com.melnovel.melnovel.platforms.tmd.DecodeTmd;
import com.melnovel.melnovel.platforms.tmd.PlatformTmd;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import com.melnovel.melnovel.core.models.SegmentResult;

/**
 * The TMD platform: what a model measures, commands sent signed, frames decoded.
 */
@RunWith(RobolectricTestRunner.class)
public class TmdTest {
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");

    BleDevice device;

    @Before
    public void start() {
        Host.start();
    }

    /**
     * Connects and runs what the connection queued before returning, so a test can send at once.
     */
    BleDevice ready(String name) throws Exception {
        BleDevice device = Host.device("00:11:22:33:44:77", name);
        Host.peripheral(device, Host.service(SERVICE,
                WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        device.connect();
        Host.run(device);
        return device;
    }

    @Test
    public void aModelsChecksAndTheirCommands() throws Exception {
        // Codes keep the table's order and repeat: Y623B-01 lists code 15 once and code 1 three
        // times, so the comparison is a list, not a set.
        List<Integer> codes = Products.supportChecks("Y623B-01").stream().map(check -> check.handwareCode).collect(Collectors.toList());
        assertEquals(List.of(15, 1, 1, 1), codes);
        assertEquals(List.of(1, 1, 1, 4), ((List<Check>) Products.checksFor("M10")).stream().map(check -> check.handwareCode).collect(Collectors.toList()));
        // A Y906 device supports every entry of Products.alls() but one; this overload takes a
        // BleDevice instead of a name.
        assertEquals(Products.alls().size() - 1, Products.supportChecks(Host.device("00:11:22:33:44:78", "Y906-78")).size());
        // An unknown model gives an empty list, not null.
        assertTrue(Products.supportChecks("Unknown").isEmpty());

        // Each command has its own id, counting up within its check's list.
        List<Cmd> glucose = new Check("血糖", 1).getCmds();
        // Ids are positional: Host.id(1) is glucose's timing command and Host.id(3) its second
        // history command, the ids commandsReachTheDeviceSigned sends with check code 1; glucose
        // has no command for an id past the fourth.
        assertEquals(List.of(Host.id(0), Host.id(1), Host.id(2), Host.id(3)), glucose.stream().map(cmd -> cmd.id).collect(Collectors.toList()));
        assertEquals(List.of(CmdType.end, CmdType.timing, CmdType.history, CmdType.history), glucose.stream().map(cmd -> cmd.type).collect(Collectors.toList()));
        // Commands hold their frames unsigned: five bytes with no sum, the last being the urine
        // check's code 3.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x04, 0x05, 0x03), new Check("尿液", 3).getCmds().get(0).unsign);
        List<Cmd> lung = new Check("肺功能", 10).getCmds();
        assertEquals(5, lung.size());
        // An end command carries its check's code.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x04, 0x82, 0x0A), lung.get(4).unsign);
    }

    @Test
    public void commandsReachTheDeviceSigned() throws Exception {
        BleDevice device = ready("Y623B-77");

        // Time sync: the time now, signed.
        device.send(1, Host.id(1), new ParmsModel());
        Host.run(device);
        byte[] timing = shadowOf(device.gatt).getLatestWrittenBytes();
        Calendar now = Calendar.getInstance();
        // Only the first seven bytes are compared, with the year modulo 100 and the month plus one
        // because Calendar counts months from 0; the other six bytes are checked by length only.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x0A, 0x24, 0x01, now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1), java.util.Arrays.copyOf(timing, 7));
        assertEquals(13, timing.length);

        // A history request for user 2, type 1, record 0x0102.
        ParmsModel parms = new ParmsModel();
        parms.historyUser = 2;
        parms.historyType = 1;
        parms.historyIndex = 0x0102;
        device.send(1, Host.id(3), parms);
        Host.run(device);
        // The last two bytes are the sum from the fourth byte on: 0x22 + 0x01 + 0x02 + 0x01 + 0x02
        // + 0x01 = 41, so 0x00, 0x29.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x08, 0x22, 0x01, 0x02, 0x01, 0x02, 0x01, 0x00, 0x29), shadowOf(device.gatt).getLatestWrittenBytes());

        // The lung-function user frame, from the current user, signed once.
        Melnovel.getSingle().user = new User(2, 30, 1, 175, 68);
        device.send(10, Host.id(0), new ParmsModel());
        Host.run(device);
        byte[] user = Host.bytes(0xAA, 0x55, 0x0A, 156, 0x0A, 1, 30, 175, 68, 0x01, 1);
        int sum = 0;
        // Rebuilds the sum the same way: 156 + 10 + 1 + 30 + 175 + 68 + 1 + 1 = 442 = 0x01BA,
        // appended high byte first; a second signing would add two more bytes and fail the match.
        for (int i = 3; i < user.length; i++) sum += user[i] & 0xFF;
        byte[] expected = java.util.Arrays.copyOf(user, user.length + 2);
        expected[user.length] = (byte) (sum >> 8);
        expected[user.length + 1] = (byte) sum;
        assertArrayEquals(expected, shadowOf(device.gatt).getLatestWrittenBytes());

        // An unknown command id sends nothing.
        device.send(1, Host.id(9), new ParmsModel());
        Host.run(device);
        // Comparing against the previous frame shows no write happened, since the latest written
        // bytes would otherwise be new.
        assertArrayEquals(expected, shadowOf(device.gatt).getLatestWrittenBytes());
    }

    @Test
    public void signingAppendsTheSixteenBitSumFromTheFourthByte() {
        CheckSignTMD sign = PlatformTmd.INSTANCE.checkSign;
        // The platform hands out this same CheckSignTMD instance as its packet handler.
        assertSame(sign, PlatformTmd.INSTANCE.packetHandler());
        // 0x01 + 0x02 + 0xFF = 0x0102, appended as 0x01, 0x02; the header and the length byte are
        // not summed.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x05, 0x01, 0x02, 0xFF, 0x01, 0x02), sign.handle(Host.bytes(0xAA, 0x55, 0x05, 0x01, 0x02, 0xFF)));
        // Only the low 16 bits of the sum are kept.
        byte[] big = new byte[3 + 260];
        java.util.Arrays.fill(big, (byte) 0xFF);
        byte[] signed = sign.handle(big);
        assertArrayEquals(Host.bytes(0x02, 0xFC), java.util.Arrays.copyOfRange(signed, big.length, big.length + 2));
        // Three bytes or fewer sum to nothing.
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x00, 0x00, 0x00), sign.handle(Host.bytes(0xAA, 0x55, 0x00)));
    }

    @Test
    public void framesFromTheDeviceBecomeNotifications() throws Exception {
        BleDevice device = ready("Y916-77");
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);

        // Each call delivers one frame through the notify characteristic; the frames yield one
        // notification each, in send order, ten in all, counted after Host.run(device).
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x09, 0x88, 0x06, 0x00, 0x0C, 0x00, 0x48, 0x62)); // SpO2 result
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x05, 0x80, 0x05, 0x0E, 0x74));                   // temperature 37.00
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x05, 0x80, 0x05, 0x45, 0x61));                   // temperature error code
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x05, 0x0C, 0x0C, 0x61));                         // HbA1c: insert the card
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x04, 0x99, 0x0F));                               // a blood-pressure frame of no known kind
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x04, 0x20, 0x0F, 0x50));                         // battery 80
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x05, 0x8A, 0x09, 0x6E, 0x01));                   // lipids: temperature 366
        // The frame is zero apart from its five-byte header and six bytes at offset 25; 00 00 C0
        // 3F is the little-endian IEEE 754 single 0x3FC00000, which is 1.5.
        byte[] lipids = new byte[61];                                                                                     // lipids: 1.5 mmol/L
        System.arraycopy(Host.bytes(0xAA, 0x55, 0x3A, 0x88, 0x09), 0, lipids, 0, 5);
        System.arraycopy(Host.bytes(0x00, 0x00, 0xC0, 0x3F, 0x02, 0x01), 0, lipids, 25, 6);
        Host.notifyFrom(device, SERVICE, NOTIFY, lipids);
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x04, 0x87, 0x04, 0xC8));                         // lipids: 200 s to go
        Host.notifyFrom(device, SERVICE, NOTIFY, Host.bytes(0xAA, 0x55, 0x06, 0x87, 0x0F, 0x64, 0x00, 0x96));             // pressure 100, pulse 150
        Host.run(device);

        assertEquals(10, data.size());
        Map<String, Object> spo2 = Host.values(data.get(0), CmdType.result);
        assertEquals("98", spo2.get("spoz"));
        assertEquals("72", spo2.get("prBpm"));
        assertEquals("1.2", spo2.get("pi"));
        assertEquals("6", spo2.get("checkCode"));
        // 0x0E, 0x74 read high byte first is 3700, reported as "37.0".
        assertEquals("37.0", Host.values(data.get(1), CmdType.result).get("value"));
        Map<String, Object> error = Host.values(data.get(2), CmdType.error);
        // The error code is the two bytes read high byte first, 0x4561, given as a decimal string.
        assertEquals(String.valueOf(0x4561), error.get("code"));
        Map<String, Object> message = Host.values(data.get(3), CmdType.message);
        // 0x61 is 97; the message carries a description beside the code.
        assertEquals("97", message.get("code"));
        assertEquals("插入检测卡", message.get("desc"));
        // A frame of no known kind still yields a notification, typed unknown, carrying only the
        // check's name and code.
        assertEquals(Map.of("check", "血压", "checkCode", "15"), Host.values(data.get(4), CmdType.unknown));
        assertEquals("80", Host.values(data.get(5), CmdType.battery).get("battery"));
        // These two bytes are read low byte first: 0x6E, 0x01 gives 0x016E = 366.
        assertEquals("366", Host.values(data.get(6), CmdType.thp_result).get("temp"));
        Map<String, Object> lipid = Host.values(data.get(7), CmdType.result);
        assertEquals("1.5", lipid.get("value"));
        assertEquals("1", ((KV) lipid.get("unit")).value);
        // 0xC8 is 200.
        assertEquals("200", Host.values(data.get(8), CmdType.countDown).get("value"));
        // The pressure-and-pulse frame comes back as a countDown carrying both values beside the
        // check's name and code.
        assertEquals(Map.of("check", "血压", "checkCode", "15", "press", "100", "heart", "150"), Host.values(data.get(9), CmdType.countDown));

        // Frames split by their AA 55 headers, with what stands before and after them.
        SegmentResult split = ByteTool.findAA55Segments(Host.bytes(0x01, 0xAA, 0x55, 0x01, 0x07, 0xAA, 0x55, 0x02));
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x01, 0x07), split.segments.get(0));
        assertArrayEquals(Host.bytes(0x01), split.head);
        assertArrayEquals(Host.bytes(0xAA, 0x55, 0x02), split.tail);
    }

    @Test
    public void historyOverviewAndRecords() throws Exception {
        // execute passes each decoded map to this callback, so the overview's map lands at index 0
        // and the record's at index 1.
        List<HashMap> results = new ArrayList<>();
        List<NotifyResp> history = Host.listen(NotifyType.testHistory);
        BleDevice device = Host.device("00:11:22:33:44:79", "Y623B-79");

        // Two users: records 1 to 3, and 3 to 8.
        DecodeTmd overview = new DecodeTmd(device, Host.bytes(0xAA, 0x55, 0x09, 0x21, 0x01, 0x02, 0x01, 0x00, 0x03, 0x00, 0x08, 0x00));
        overview.execute(results::add);
        assertEquals(CmdType.history, overview.getCmdType());
        List<HistoryOverview> users = (List<HistoryOverview>) results.get(0).get("historyOV");
        assertEquals(2, users.size());
        assertEquals(List.of(1, 3, 3, 8), List.of(users.get(0).first, users.get(0).last, users.get(1).first, users.get(1).last));

        // A blood-pressure record: user 1, record 5, March 4th 10:20:30, 120/80 mmHg, pulse 72.
        DecodeTmd record = new DecodeTmd(device, Host.bytes(0xAA, 0x55, 0x10, 0x22, 0x0F, 0x01, 0x05, 0x00, 0x00, 0x03, 0x04, 0x0A, 0x14, 0x1E, 0x78, 0x00, 0x50, 0x48, 0x00));
        record.execute(results::add);
        // The history notification is seen only after the queued work runs, hence Host.run before
        // counting.
        Host.run();
        Map<String, Object> map = results.get(1);
        assertEquals("用户 1", map.get("machine_user"));
        assertEquals(5, map.get("history_index"));
        Map<String, Object> check = (Map<String, Object>) map.get("check_data");
        assertEquals("120", check.get("systolic"));
        assertEquals(1, history.size());
        NotifyResp.BleHistoryData data = (NotifyResp.BleHistoryData) history.get(0).data;
        // The notification holds the very map execute produced, not a copy.
        assertSame(map, ((List<?>) data.data).get(0));
        assertEquals("Tmd", data.platform);
        // Decoding history opened no connection for the device.
        assertNull(device.gatt);
    }
}
