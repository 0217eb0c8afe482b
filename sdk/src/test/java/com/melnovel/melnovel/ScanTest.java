/*
 * Checks Melnovel.scan against the shadow LE scanner. Advertisements are fed to the registered
 * callback, and the SDK keeps each accepted MAC once in Devices.foundDevices, publishing one
 * searchDevices notification per new device. It also checks that the scan removes its callback
 * after bleConfig.scanTimer seconds of Host.run's virtual clock, and that stop removes it at once.
 */
package com.melnovel.melnovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melnovel.melnovel.core.enums.NotifyType;
import com.melnovel.melnovel.core.models.NotifyResp;
import com.melnovel.melnovel.protocols.ble.BleDevice;
import com.melnovel.melnovel.protocols.ble.Devices;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Scan and stop: what the scan keeps, and when it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Test
    public void scanKeepsMatchingNamesOnceAndStopsByItself() throws Exception {
        Host.start();
        List<NotifyResp> found = Host.listen(NotifyType.searchDevices);
        // Set before scan so that the timeout measured below is five seconds.
        Melnovel.getSingle().bleConfig.scanTimer = 5;

        Melnovel.getSingle().scan();
        assertEquals(1, shadowOf(Host.adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        Host.advertise("00:11:22:33:44:01", "Y610B-0001");
        Host.advertise("00:11:22:33:44:02", "E263-0002");
        Host.advertise("00:11:22:33:44:01", "Y610B-0001"); // the same device again
        Host.advertise("00:11:22:33:44:03", "Phone-0003"); // a name the pattern refuses
        Host.advertise("00:11:22:33:44:04", null);         // no name
        // One short pump lets the SDK finish handling the callbacks. Of the five results, the
        // repeated MAC, the refused name and the nameless one are dropped.
        Host.run(Duration.ofMillis(50));

        List<String> macs = Devices.getSingle().foundDevices.stream().map(BleDevice::getMac).collect(Collectors.toList());
        assertEquals(List.of("00:11:22:33:44:01", "00:11:22:33:44:02"), macs);
        assertEquals(2, found.size());
        assertEquals("E263-0002", Devices.getSingle().foundDevices.get(1).advertisementData.getkCBAdvDataLocalName());

        // bleConfig.scanTimer seconds later the scan has stopped.
        Host.run(Duration.ofSeconds(4));
        assertEquals(1, shadowOf(Host.adapter().getBluetoothLeScanner()).getScanCallbacks().size());
        Host.run(Duration.ofSeconds(1));
        assertTrue(shadowOf(Host.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Melnovel.stop() ends a scan at once.
        Melnovel.getSingle().scan();
        Melnovel.getSingle().stop();
        assertTrue(shadowOf(Host.adapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
