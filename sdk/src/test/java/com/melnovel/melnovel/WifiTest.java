/*
 * Drives a WifiDevice for the CS2300 analyser through check code 245, where Host.id(0) connects, 1
 * measures, 2 disconnects, 3 resets and 4 reports state. Robolectric's WifiManager shadow supplies
 * scan results and the ConnectivityManager shadow records network requests, so the test answers
 * each request itself by calling the recorded callback's onAvailable or onUnavailable. Link
 * changes arrive as deviceLink notifications, and measurements and states as deviceData.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.melnovel.melnovel.core.enums.CmdType;
import com.melnovel.melnovel.core.enums.DeviceProcess;
import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.core.models.ParmsModel;
import com.melnovel.melnovel.platforms.pelmetix.PlatformPelmetix;
import com.melnovel.melnovel.protocols.ble.Devices;
import com.melnovel.melnovel.protocols.wifi.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.pelmetix.cs2300library.cs2300SDK;
import cn.pelmetix.cs2300library.model.machineState;

/**
 * The white-blood-cell analyser over Wi-Fi: connect, measure, disconnect, reset, state.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }

    @Test
    public void connectMeasureAndControlTheAnalyser() throws Exception {
        Context app = Host.start();
        List<NotifyResp> links = Host.listen(NotifyType.deviceLink);
        List<NotifyResp> data = Host.listen(NotifyType.deviceData);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The scan must succeed and return these three networks; "CS2300" is contained in two of
        // the SSIDs, and "Lab" in none.
        shadowOf(wifi).setStartScanSucceeds(true);
        shadowOf(wifi).setScanResults(List.of(network("Office"), network("CS2300-0001"), network("CS2300-0002")));
        WifiDevice analyser = new WifiDevice("CS2300");
        // The analyser is registered as a Wi-Fi device before any command is sent to it.
        Devices.getSingle().initWifiDevices(new ArrayList<>(List.of(analyser)));

        // Connect: a name that matches no network is answered unlinked, with no request.
        ParmsModel parms = new ParmsModel();
        parms.wifiName = "Lab";
        analyser.send(245, Host.id(0), parms);
        Host.run();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        // The unlink answer is removed from the list, so links.get(0) below is the answer to the
        // next connect.
        assertEquals(DeviceProcess.unlink, ((NotifyResp.BleLink) links.remove(0).data).process);
        // The first network whose SSID contains the name is requested; the system answers.
        parms.wifiName = "CS2300";
        analyser.send(245, Host.id(0), parms);
        // The request is registered during send itself, before any Host.run.
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        // A Network with netId 7, which the test later expects to find bound to the process.
        Network network = ShadowNetwork.newInstance(7);
        callback.onAvailable(network);
        Host.run();
        assertSame(analyser, ((NotifyResp.BleLink) links.get(0).data).device);
        assertEquals(DeviceProcess.rwIsOk, ((NotifyResp.BleLink) links.get(0).data).process);
        assertEquals(2, analyser.state);
        assertSame(network, connectivity.getBoundNetworkForProcess());

        // Measure: the machine is free, so the check starts, and the analyser's SDK refuses it as
        // expired; the machine is reset.
        analyser.send(245, Host.id(1), new ParmsModel());
        // Waits until both notifications have arrived: first a state message, 0 for a free
        // machine, then the SDK's refusal with code 311, marked unsuccessful.
        Host.await(() -> data.size() == 2);
        assertEquals(0, Host.values(data.get(0), CmdType.message).get("state"));
        Map<String, Object> error = Host.values(data.get(1), CmdType.error);
        assertEquals("311", error.get("code"));
        assertEquals("SDK已过期", error.get("desc"));
        assertEquals("245", error.get("checkCode"));
        assertFalse(data.get(1).success);

        // A busy machine: only its state is reported, no check starts.
        cs2300SDK sdk = PlatformPelmetix.INSTANCE.sdk;
        // The SDK's private field named state is set through reflection, making the machine
        // WORKING without any real device.
        Field state = cs2300SDK.class.getDeclaredField("state");
        state.setAccessible(true);
        state.set(sdk, machineState.WORKING);
        analyser.send(245, Host.id(1), new ParmsModel());
        // The pause and Host.run give a started check time to report, so a size of exactly 3 shows
        // that only the state message came.
        Thread.sleep(200);
        Host.run();
        assertEquals(3, data.size());
        // WORKING is reported as state 1.
        assertEquals(1, Host.values(data.get(2), CmdType.message).get("state"));

        // Reset frees it; state reports 0 again.
        analyser.send(245, Host.id(3), new ParmsModel());
        Host.run();
        analyser.send(245, Host.id(4), new ParmsModel());
        Host.run();
        assertEquals(0, Host.values(data.get(3), CmdType.message).get("state"));

        // Disconnect drops the request and the process binding.
        analyser.send(245, Host.id(2), new ParmsModel());
        // Disconnect acts at once: no Host.run is needed before the callback is gone and the
        // binding is cleared.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertNull(connectivity.getBoundNetworkForProcess());

        // A request the system cannot meet leaves the analyser unlinked.
        analyser.send(245, Host.id(0), parms);
        shadowOf(connectivity).getNetworkCallbacks().iterator().next().onUnavailable();
        Host.run();
        assertEquals(DeviceProcess.unlink, ((NotifyResp.BleLink) links.get(1).data).process);
        assertEquals(0, analyser.state);

        // A scan that finds nothing now requests no network matched by an earlier scan.
        shadowOf(wifi).setScanResults(List.of());
        // With an empty scan the name matches nothing, so no request is made even though two
        // CS2300 networks were seen before.
        analyser.send(245, Host.id(0), parms);
        Host.run();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
        assertEquals(DeviceProcess.unlink, ((NotifyResp.BleLink) links.get(2).data).process);
    }
}
