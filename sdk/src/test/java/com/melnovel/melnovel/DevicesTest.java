/*
 * Exercises the Devices singleton's lists. Binding connects a device and moves it out of the found
 * list, lookups go by MAC or SSID, and deletes shrink the bound list and notify it. The second
 * test round-trips a bound device through Gson and checks that the restored copy points at the
 * same objects and gets a usable advertisement.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melnovel.gson.Gson;
import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The device lists, and a bound device saved and restored.
 */
@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * The singleton outlives each test, so start resets its found and bound lists.
     */
    final Devices devices = Devices.getSingle();

    @Before
    public void start() {
        Host.start();
        devices.foundDevices.clear();
        devices.bindDevices = new ArrayList<>();
    }

    @Test
    public void bindFindAndDelete() throws Exception {
        List<NotifyResp> bound = Host.listen(NotifyType.bindDevices);
        BleDevice a = Host.device("00:11:22:33:44:0A", "Y906-000A");
        BleDevice b = Host.device("00:11:22:33:44:0B", "GLM-000B");

        // initDevices binds and connects.
        devices.initDevices(new ArrayList<>(List.of(a)));
        Host.run(a);
        assertTrue(shadowOf(a.gatt).isConnected());

        // A found device that gets bound leaves the found list.
        devices.foundDevices.add(b);
        devices.updateBindDevice(b, true);
        assertTrue(devices.foundDevices.isEmpty());
        assertEquals(List.of(a, b), devices.bindDevices);
        // Binding the same device again adds nothing, and the list stays at 2.
        devices.updateBindDevice(b, true);
        assertEquals(2, devices.bindDevices.size());

        assertSame(b, devices.getDeviceWithMac("00:11:22:33:44:0B"));
        assertNull(devices.getDeviceWithMac("00:11:22:33:44:FF"));

        // allAction(false) closes every bound device by hand; one that never connected stays unlinked.
        devices.allAction(false);
        Host.run(a, b);
        assertTrue(a.manualDisconnect);
        assertNull(a.gatt);
        // b never had a link, so there is no gatt to close.
        assertNull(b.gatt);

        // The lowercase 0b still removes b, so MAC matching here ignores case.
        devices.delWithMac("00:11:22:33:44:0b");
        assertEquals(List.of(a), devices.bindDevices);
        devices.delDevice(a);
        assertTrue(devices.bindDevices.isEmpty());
        Host.run(a, b);
        // After the runs, the last bindDevices notification carries the emptied list.
        assertEquals(List.of(), ((List<?>) bound.get(bound.size() - 1).data));

        // Wi-Fi devices are found by SSID; an unknown SSID gives a new device that is not listed.
        WifiDevice wifi = new WifiDevice("CS2300-01");
        devices.initWifiDevices(new ArrayList<>(List.of(wifi)));
        assertSame(wifi, devices.getDeviceWithSSID("CS2300-01"));
        // The unknown SSID yields a fresh device named other, while the list keeps its single
        // entry.
        assertEquals("other", devices.getDeviceWithSSID("other").SSID);
        assertEquals(1, devices.wifiDevices.size());
    }

    @Test
    public void aSavedDeviceIsRestoredAsTheSameDevice() throws Exception {
        BleDevice saved = Host.device("00:11:22:33:44:0C", "E263-000C");
        devices.bindDevices = new ArrayList<>(List.of(saved));
        String json = new Gson().toJson(saved);

        BleDevice restored = new Gson().fromJson(json, BleDevice.class);
        assertEquals(saved.getMac(), restored.getMac());
        assertEquals(saved.getModel(), restored.getModel());
        // assertSame, not assertEquals: the restored device reuses saved's BluetoothDevice and
        // platform objects instead of new copies.
        assertSame(saved.device, restored.device);
        assertSame(saved.getPlatform(), restored.getPlatform());
        // The scale's advertisement, which its SDK reads, is rebuilt from the name and address.
        assertEquals(saved.advertisementData.getkCBAdvDataRemoteId(), restored.advertisementData.getkCBAdvDataRemoteId());
        // Non-empty manufacturer data is all that is required of the rebuilt bytes here.
        assertFalse(restored.advertisementData.getkCBAdvDataManufacturerData().length == 0);
        // A recorder saved with no manufacturer data gets its advertising structures, flags first.
        BleDevice recorder = new Gson().fromJson("{\"mac\":\"00:11:22:33:44:0D\",\"model\":\"E5200YC\",\"advertisementData\":{\"kCBAdvDataLocalName\":\"E5200YC-000D\",\"kCBAdvDataRemoteId\":\"00:11:22:33:44:0D\"}}", BleDevice.class);
        // The first structure is length 2, AD type 0x01 and value 0x06.
        assertArrayEquals(Host.bytes(0x02, 0x01, 0x06), java.util.Arrays.copyOf(recorder.advertisementData.getkCBAdvDataManufacturerData(), 3));

        // A device in a notification is written with the same adapter.
        NotifyResp.BleNotifyData data = new NotifyResp.BleNotifyData<>(saved, new byte[0], CmdType.result, List.of(saved));
        // dataToJson writes the device list as a JSON array; its first element is read back as a
        // map to check the field names mac and model.
        Map<?, ?> written = ((List<Map<?, ?>>) new Gson().fromJson(data.dataToJson(), List.class)).get(0);
        assertEquals("00:11:22:33:44:0C", written.get("mac"));
        assertEquals("E263-000C", written.get("model"));
    }
}
